package ni.snmplib;

import java.util.ArrayList;
import java.util.List;

import org.snmp4j.PDU;
import org.snmp4j.smi.VariableBinding;

/**
 * Replacement for the SNMP library: an agent's answer. Variables the agent reports as
 * noSuchObject, noSuchInstance or endOfMibView are left out.
 */
public class SnmpPayloadRespBase {
    private final PDU pdu;
    private final List<VariableBinding> vars = new ArrayList<>();

    SnmpPayloadRespBase(PDU pdu) {
        this.pdu = pdu;
        for (VariableBinding vb : pdu.getVariableBindings())
            if (!vb.isException())
                vars.add(vb);
    }

    public int getVariableNumber() {
        return vars.size();
    }

    public VariableBinding getVariable(int i) {
        return vars.get(i);
    }

    public int getErrorStatus() {
        return pdu.getErrorStatus();
    }
}
