/*
 * Polls a UPS over SNMP for its current readings in two asynchronous round trips that share one
 * listener instance. The first response carries the input, output and bypass line counts. These
 * are stored in fields and used to build a second GET that lists the scalar readings plus a
 * per-line grid of column OIDs. When that reply arrives, the `phase` field routes it to the
 * parsing branch, which rebuilds the same OIDs from the stored counts, fills an
 * `UpsInstantaneousData` and hands it to the caller's event handler. Transport errors, agent
 * errors and unexpected OIDs are reported to the same handler as plugin exceptions.
 */
package talbelia;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.UpsInstantaneousData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpBaseImpl;
import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadReqBase;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * Two-phase SNMP listener: the first response supplies the line counts and triggers a second
 * GET for the data, and the same instance receives that second response, so one instance
 * serves exactly one poll.
 */
public class GetInstantaneousDataCallback implements SnmpGetResponseListener {
    /**
     * Sentinel written into any reading whose binding is absent from the data response, so callers
     * can tell "not reported" apart from a real value.
     */
    private final int NA = -1;
    /**
     * Line counts set by the first response and read again in the second phase to regenerate the
     * same OIDs; a count the agent did not return stays at the int default of 0, so that group
     * contributes no lines.
     */
    int upsInputLineNum;
    int upsOutputLineNum;
    int upsBypassLineNum;

    // First the line counts are fetched, then a second request reads the per-line data.
    enum PHASE {
        GET_LINE_NUM,
        GET_DATA
    };

    /**
     * Scratch OID buffer; each block replaces it with a clone of the template, so the shared
     * `EatonConfig` arrays are never modified when the index components are overwritten.
     */
    int[] varoid = new int[EatonConfig.upsInputLine.length + 2];
    PHASE phase = PHASE.GET_LINE_NUM;

    /**
     * Returns the first binding whose OID starts with the given OID, or null if none does.
     */
    private VariableBinding findVariable(SnmpPayloadRespBase payload, OID name) {
        // Matches by prefix rather than equality, so a binding whose OID extends the requested one
        // still counts as a hit; a linear scan per lookup keeps the cost proportional to the
        // number of bindings.
        VariableBinding vb;
        for (int i = 0; i < payload.getVariableNumber(); i++) {
            vb = payload.getVariable(i);
            if (vb.getOid().startsWith(name))
                return vb;
        }
        return null;
    }

    public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
        // The same context object is passed again to the second `asynGet`, so both phases report
        // to the same handler and node.
        CallbackContext context = (CallbackContext) ctx.userObj;
        NodeCommEventHandler nech = (NodeCommEventHandler) context.callerCallback;
        EatonUpsNodeMgmt node = (EatonUpsNodeMgmt) context.node;

        // Transport failures end the poll: a timeout is reported as a communication problem, and
        // every other error is reported as an operation failure.
        if (ctx.error != null) {
            if (ctx.error instanceof SnmpCommunicationException) {
                SnmpCommunicationException e = (SnmpCommunicationException) ctx.error;
                if (e.getReason() == SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT) {
                    nech.handleEvent(null, new PluginCommunicationException(ctx.error.getMessage()));
                    return;
                }
            }

            nech.handleEvent(null, new PluginOperationFailedException("Response error:" + ctx.error.getMessage()));
            return;
        }

        // A nonzero error status, with or without an error index (tooBig has none), means the
        // agent refused the request, so the whole response is discarded.
        if (response.getErrorStatus() != 0) {
            nech.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorStatus()));
            return;
        }

        // The first phase classifies each binding by prefix; any OID outside the three count OIDs
        // aborts before the second request is sent.
        if (phase == PHASE.GET_LINE_NUM) {
            VariableBinding vb;
            for (int i = 0; i < response.getVariableNumber(); i++) {
                vb = response.getVariable(i);
                if (vb.getOid().startsWith(new OID(EatonConfig.upsInputNumLines)))
                    upsInputLineNum = vb.getVariable().toInt();
                else if (vb.getOid().startsWith(new OID(EatonConfig.upsOutputNumLines)))
                    upsOutputLineNum = vb.getVariable().toInt();
                else if (vb.getOid().startsWith(new OID(EatonConfig.upsBypassNumLines)))
                    upsBypassLineNum = vb.getVariable().toInt();
                else {
                    nech.handleEvent(null, new PluginOperationFailedException("wrong OID" + vb.getOid().toString() + " is returned"));
                    return;
                }
            }

            SnmpBaseImpl snmp = null;
            SnmpPayloadReqBase snmpreq = null;
            try {
                // A new session and request are created for the data GET, so nothing from the
                // count request is reused.
                snmp = node.createSnmpSession();
                snmpreq = node.createSnmpReq();

                // The four scalar readings are requested first; the parsing branch looks them up
                // by OID, so their position in the request does not matter.
                snmpreq.addVar(EatonConfig.upsEstimatedChargeRemaining);
                snmpreq.addVar(EatonConfig.upsSecondsOnBattery);
                snmpreq.addVar(EatonConfig.upsEstimatedMinutesRemaining);
                snmpreq.addVar(EatonConfig.upsOutputSource);

                // The last two OID components are overwritten with column and line index, giving
                // 1..N lines by 5 columns; with 3 input lines, 15 variables are added.
                varoid = EatonConfig.upsInputLine.clone();
                // Runs zero times when the count is 0 or negative, so a UPS reporting no input
                // lines produces no input OIDs.
                for (int i = 1; i <= upsInputLineNum; i++) {
                    varoid[EatonConfig.upsInputLine.length - 1] = i;
                    for (int j = 1; j <= 5; j++) {
                        varoid[EatonConfig.upsInputLine.length - 2] = j;
                        snmpreq.addVar(varoid);
                    }
                }

                // The output and bypass frequencies are requested as single scalars between the
                // line grids; they are matched by OID in the second phase like the other scalars.
                snmpreq.addVar(EatonConfig.upsOutputFrequency);

                varoid = EatonConfig.upsOutputLine.clone();
                for (int i = 1; i <= upsOutputLineNum; i++) {
                    varoid[EatonConfig.upsOutputLine.length - 1] = i;
                    for (int j = 1; j <= 5; j++) {
                        varoid[EatonConfig.upsOutputLine.length - 2] = j;
                        snmpreq.addVar(varoid);
                    }
                }

                snmpreq.addVar(EatonConfig.upsBypassFrequency);

                varoid = EatonConfig.upsBypassLine.clone();
                for (int i = 1; i <= upsBypassLineNum; i++) {
                    varoid[EatonConfig.upsBypassLine.length - 1] = i;
                    for (int j = 1; j <= 4; j++) {
                        varoid[EatonConfig.upsBypassLine.length - 2] = j;
                        snmpreq.addVar(varoid);
                    }
                }

                // The phase must change before sending, so that the reply to this request takes
                // the data branch and not the count branch.
                phase = PHASE.GET_DATA;
                snmp.asynGet(snmpreq, this, context);
            } catch (Exception e) {
                // Covers failures while building or sending the second request, such as session
                // creation or `addVar` errors, so the caller always receives an event.
                nech.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
                return;
            }
        } else {
            try {
                // Each scalar is looked up independently; a missing binding sets that field to NA
                // instead of failing the whole response.
                UpsInstantaneousData data = new UpsInstantaneousData();
                VariableBinding vb;
                vb = findVariable(response, new OID(EatonConfig.upsEstimatedChargeRemaining));
                if (vb != null)
                    data.upsEstimatedChargeRemaining = vb.getVariable().toInt();
                else
                    data.upsEstimatedChargeRemaining = NA;

                vb = findVariable(response, new OID(EatonConfig.upsSecondsOnBattery));
                if (vb != null)
                    data.upsSecondsOnBattery = vb.getVariable().toInt();
                else
                    data.upsSecondsOnBattery = NA;

                vb = findVariable(response, new OID(EatonConfig.upsEstimatedMinutesRemaining));
                if (vb != null)
                    data.upsEstimatedMinutesRemaining = vb.getVariable().toInt();
                else
                    data.upsEstimatedMinutesRemaining = NA;

                vb = findVariable(response, new OID(EatonConfig.upsOutputSource));
                if (vb != null)
                    data.upsOutputSource = UpsInstantaneousData.OutputSource.valueOf(vb.getVariable().toInt());
                else
                    data.upsOutputSource = UpsInstantaneousData.OutputSource.NA;

                vb = findVariable(response, new OID(EatonConfig.upsOutputFrequency));
                if (vb != null)
                    data.upsOutputFrequency = vb.getVariable().toInt();
                else
                    data.upsOutputFrequency = NA;

                vb = findVariable(response, new OID(EatonConfig.upsBypassFrequency));
                if (vb != null)
                    data.upsBypassFrequency = vb.getVariable().toInt();
                else
                    data.upsBypassFrequency = NA;

                // One buffer is reused for every line; each inner loop overwrites all the slots
                // that the matching `add*Entry` call reads, so no value carries over from the
                // previous line.
                int[] array = new int[5];
                varoid = EatonConfig.upsInputLine.clone();
                for (int i = 1; i <= upsInputLineNum; i++) {
                    varoid[EatonConfig.upsInputLine.length - 1] = i;
                    for (int j = 1; j <= 5; j++) {
                        varoid[EatonConfig.upsInputLine.length - 2] = j;
                        vb = findVariable(response, new OID(varoid));
                        if (vb != null)
                            array[j - 1] = vb.getVariable().toInt();
                        else
                            array[j - 1] = NA;
                    }
                    data.addInputEntry(array[0], array[1], array[2], array[3], array[4]);
                }

                varoid = EatonConfig.upsOutputLine.clone();
                for (int i = 1; i <= upsOutputLineNum; i++) {
                    varoid[EatonConfig.upsOutputLine.length - 1] = i;
                    for (int j = 1; j <= 5; j++) {
                        varoid[EatonConfig.upsOutputLine.length - 2] = j;
                        vb = findVariable(response, new OID(varoid));
                        if (vb != null)
                            array[j - 1] = vb.getVariable().toInt();
                        else
                            array[j - 1] = NA;
                    }
                    data.addOutputEntry(array[0], array[1], array[2], array[3], array[4]);
                }

                varoid = EatonConfig.upsBypassLine.clone();
                for (int i = 1; i <= upsBypassLineNum; i++) {
                    varoid[EatonConfig.upsBypassLine.length - 1] = i;
                    for (int j = 1; j <= 4; j++) {
                        varoid[EatonConfig.upsBypassLine.length - 2] = j;
                        vb = findVariable(response, new OID(varoid));
                        if (vb != null)
                            array[j - 1] = vb.getVariable().toInt();
                        else
                            array[j - 1] = NA;
                    }
                    // Only the first four slots are passed for bypass lines, matching the four
                    // columns requested.
                    data.addBypassEntry(array[0], array[1], array[2], array[3]);
                }

                // Success is signalled by passing the data with a null exception.
                nech.handleEvent(data, null);
            } catch (Exception e) {
                nech.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorStatus()));
            }
        }
    }
}
