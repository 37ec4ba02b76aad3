package com.intel.dcm.intf.plugin.helpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host program's plug-in API: one poll of a UPS's values (UPS-MIB, RFC 1628).
 * Line entries are kept in the order they are added.
 */
public class UpsInstantaneousData {
    // Ordinals are the RFC 1628 upsOutputSource values.
    public enum OutputSource {
        NA, OTHER, NONE, NORMAL, BYPASS, BATTERY, BOOSTER, REDUCER;

        public static OutputSource valueOf(int value) {
            if (value < 1 || value > 7)
                throw new IllegalArgumentException("unknown output source " + value);
            return values()[value];
        }
    }

    public int upsEstimatedChargeRemaining;
    public int upsSecondsOnBattery;
    public int upsEstimatedMinutesRemaining;
    public OutputSource upsOutputSource;
    public int upsOutputFrequency;
    public int upsBypassFrequency;
    // index, frequency, voltage, current, true power
    public List<int[]> inputEntries = new ArrayList<>();
    // index, voltage, current, power, percent load
    public List<int[]> outputEntries = new ArrayList<>();
    // index, voltage, current, power
    public List<int[]> bypassEntries = new ArrayList<>();

    public void addInputEntry(int index, int frequency, int voltage, int current, int truePower) {
        inputEntries.add(new int[] {index, frequency, voltage, current, truePower});
    }

    public void addOutputEntry(int index, int voltage, int current, int power, int percentLoad) {
        outputEntries.add(new int[] {index, voltage, current, power, percentLoad});
    }

    public void addBypassEntry(int index, int voltage, int current, int power) {
        bypassEntries.add(new int[] {index, voltage, current, power});
    }
}
