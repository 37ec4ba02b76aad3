package ni.snmplib;

import org.snmp4j.PDU;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * Replacement for the SNMP library: the variables of one request.
 */
public class SnmpPayloadReqBase {
    PDU pdu = new PDU();

    // The OID is copied as the array stands now.
    public void addVar(int[] oid) {
        pdu.add(new VariableBinding(new OID(oid.clone())));
    }
}
