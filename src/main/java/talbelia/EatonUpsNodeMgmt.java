package talbelia;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import ni.snmplib.SnmpBaseImpl;
import ni.snmplib.SnmpPayloadReqBase;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * The node the host creates for one UPS, reached over SNMPv2c at the address, port and community
 * it is given. Each job answers the host's handler once.
 */
public class EatonUpsNodeMgmt {
    String address;
    int port;
    String community;

    String upsIdentManufacturer;
    String upsIdentModel;
    String upsIdentUPSSoftwareVersion;
    String ifPhysAddress;

    public EatonUpsNodeMgmt(String address, int port, String community) {
        this.address = address;
        this.port = port;
        this.community = community;
    }

    /**
     * A new session is made for each request and nothing is kept between calls, so the address,
     * port and community are read anew every time.
     */
    SnmpBaseImpl createSnmpSession() {
        return new SnmpBaseImpl(address, port, community);
    }

    SnmpPayloadReqBase createSnmpReq() {
        return new SnmpPayloadReqBase();
    }

    // Stores the identity fields, then reads the MAC address; GetNodeSysInfoCallback finishes.
    public void getNodeSysInfo(NodeCommEventHandler handler) {
        SnmpPayloadReqBase req = createSnmpReq();
        req.addVar(EatonConfig.upsIdentManufacturer);
        req.addVar(EatonConfig.upsIdentModel);
        req.addVar(EatonConfig.upsIdentUPSSoftwareVersion);
        // A method reference rather than a callback object, so the identity fields are stored on
        // this node before the MAC read is sent.
        createSnmpSession().asynGet(req, this::onIdentResponse, new CallbackContext(handler, this));
    }

    private void onIdentResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
        // A failed request is reported by the callback as it reports its own.
        if (ctx.error != null || response.getErrorStatus() != 0) {
            new GetNodeSysInfoCallback().onResponse(response, ctx);
            return;
        }
        // Variables are matched by OID rather than by position. Answers in any order, or with some
        // variables missing, still fill the right fields, and a missing one keeps its earlier
        // value.
        for (int i = 0; i < response.getVariableNumber(); i++) {
            VariableBinding vb = response.getVariable(i);
            String value = vb.getVariable().toString();
            if (vb.getOid().equals(new OID(EatonConfig.upsIdentManufacturer)))
                upsIdentManufacturer = value;
            else if (vb.getOid().equals(new OID(EatonConfig.upsIdentModel)))
                upsIdentModel = value;
            else if (vb.getOid().equals(new OID(EatonConfig.upsIdentUPSSoftwareVersion)))
                upsIdentUPSSoftwareVersion = value;
        }
        SnmpPayloadReqBase req = createSnmpReq();
        req.addVar(EatonConfig.ifPhysAddress2);
        // The same context goes on, so the final callback gets the handler and node that the first
        // request carried.
        createSnmpSession().asynGet(req, new GetNodeSysInfoCallback(), ctx.userObj);
    }

    // Reads the line counts; GetInstantaneousDataCallback then reads the data.
    public void getInstantaneousData(NodeCommEventHandler handler) {
        SnmpPayloadReqBase req = createSnmpReq();
        req.addVar(EatonConfig.upsInputNumLines);
        req.addVar(EatonConfig.upsOutputNumLines);
        req.addVar(EatonConfig.upsBypassNumLines);
        createSnmpSession().asynGet(req, new GetInstantaneousDataCallback(), new CallbackContext(handler, this));
    }
}
