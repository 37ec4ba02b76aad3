/*
 * Holds the OIDs that the node's SNMP GET requests name, each as an int array of sub-identifiers.
 */
package talbelia;

/**
 * OIDs read from the UPS: UPS-MIB (RFC 1628) and IF-MIB, as exact instances. The three tables end
 * in two slots for column and line.
 */
public class EatonConfig {
    /**
     * A scalar's instance is sub-identifier 0; getNodeSysInfo asks for these three identity values
     * in one GET.
     */
    public static final int[] upsIdentManufacturer = {1, 3, 6, 1, 2, 1, 33, 1, 1, 1, 0};
    public static final int[] upsIdentModel = {1, 3, 6, 1, 2, 1, 33, 1, 1, 2, 0};
    public static final int[] upsIdentUPSSoftwareVersion = {1, 3, 6, 1, 2, 1, 33, 1, 1, 3, 0};
    public static final int[] upsSecondsOnBattery = {1, 3, 6, 1, 2, 1, 33, 1, 2, 2, 0};
    public static final int[] upsEstimatedMinutesRemaining = {1, 3, 6, 1, 2, 1, 33, 1, 2, 3, 0};
    public static final int[] upsEstimatedChargeRemaining = {1, 3, 6, 1, 2, 1, 33, 1, 2, 4, 0};
    /**
     * getInstantaneousData reads these three line counts first, in one GET.
     */
    public static final int[] upsInputNumLines = {1, 3, 6, 1, 2, 1, 33, 1, 3, 2, 0};
    public static final int[] upsInputLine = {1, 3, 6, 1, 2, 1, 33, 1, 3, 3, 1, 0, 0};
    public static final int[] upsOutputSource = {1, 3, 6, 1, 2, 1, 33, 1, 4, 1, 0};
    public static final int[] upsOutputFrequency = {1, 3, 6, 1, 2, 1, 33, 1, 4, 2, 0};
    public static final int[] upsOutputNumLines = {1, 3, 6, 1, 2, 1, 33, 1, 4, 3, 0};
    public static final int[] upsOutputLine = {1, 3, 6, 1, 2, 1, 33, 1, 4, 4, 1, 0, 0};
    public static final int[] upsBypassFrequency = {1, 3, 6, 1, 2, 1, 33, 1, 5, 1, 0};
    public static final int[] upsBypassNumLines = {1, 3, 6, 1, 2, 1, 33, 1, 5, 2, 0};
    public static final int[] upsBypassLine = {1, 3, 6, 1, 2, 1, 33, 1, 5, 3, 1, 0, 0};
    // ifPhysAddress of interface 2
    public static final int[] ifPhysAddress2 = {1, 3, 6, 1, 2, 1, 2, 2, 1, 6, 2};
}
