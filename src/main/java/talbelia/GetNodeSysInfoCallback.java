/*
 * Handles the SNMP GET reply for the interface physical address and stores it on the node. It then
 * builds a `NodeSysInfo` from that address together with identity fields already held on the node,
 * and passes the result to the caller's event handler. Errors are reported to the same handler.
 */
package talbelia;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class GetNodeSysInfoCallback implements SnmpGetResponseListener {

    public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
        CallbackContext context = (CallbackContext)ctx.userObj;
        NodeCommEventHandler nech = (NodeCommEventHandler)context.callerCallback;
        EatonUpsNodeMgmt node = (EatonUpsNodeMgmt)context.node;

        // A timeout becomes a communication exception, and every other transport error becomes an
        // operation failure.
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

        if (response.getErrorStatus() != 0) {
            nech.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorStatus()));
            return;
        }

        VariableBinding vb;
        // Every binding must fall under the physical-address OID or the whole reply is rejected;
        // if several bindings match, the last one overwrites the earlier ones.
        for (int i = 0; i < response.getVariableNumber(); i++) {
            vb = response.getVariable(i);
            if (!vb.getOid().startsWith(new OID(EatonConfig.ifPhysAddress2))) {
                nech.handleEvent(null, new PluginOperationFailedException("wrong OID"+vb.getOid().toString()+" is returned"));
                return;
            }
            // The address text is upper-cased before storing, so the MAC and platform id below
            // share that form.
            node.ifPhysAddress = vb.getVariable().toString().toUpperCase();
        }

        NodeSysInfo info = new NodeSysInfo();
        info.nodeDesc = node.upsIdentModel;
        info.nodeFirmwareVer = node.upsIdentUPSSoftwareVersion;
        info.nodeMacAddress = node.ifPhysAddress;
        info.nodePlatformId = node.ifPhysAddress;

        // The first branch keeps the model unchanged when it starts with the checked prefix. The
        // second branch adds a mixed-case prefix and a " UPS" suffix when the manufacturer
        // contains the checked name. Otherwise the upper-case prefix is used, so model "9130" from
        // another manufacturer becomes "EATON 9130 UPS".
        if (node.upsIdentModel.startsWith("IBM")) {
            info.deviceModel = node.upsIdentModel;
        } else if (node.upsIdentManufacturer != null && node.upsIdentManufacturer.contains("Eaton")) {
            info.deviceModel = "Eaton " + node.upsIdentModel + " UPS";
        } else {
            info.deviceModel = "EATON " + node.upsIdentModel + " UPS";
        }
        info.deviceType = "UPS";

        nech.handleEvent(info, null);
    }
}
