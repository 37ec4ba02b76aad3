package upsagent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stand-in for a UPS device: an SNMPv2c agent on 127.0.0.1 that answers GET from a text file of
 * "OID = value" lines, and noSuchInstance for an OID the file lacks.
 * Usage: UpsAgent PORT FILE
 */
public class UpsAgent implements CommandResponder {
    private final Map<OID, Variable> values = new HashMap<>();

    public static Snmp start(int port, String file) throws IOException {
        UpsAgent agent = new UpsAgent();
        for (String line : Files.readAllLines(Path.of(file))) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] pair = line.split("=", 2);
            String value = pair[1].trim();
            // A whole number is an INTEGER, hh:hh:... hex an OCTET STRING of bytes, the rest text.
            agent.values.put(new OID(pair[0].trim()), value.matches("-?\\d+") ? new Integer32(Integer.parseInt(value))
                    : value.matches("\\p{XDigit}{2}(:\\p{XDigit}{2})+") ? OctetString.fromHexString(value)
                    : new OctetString(value));
        }
        Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port)));
        snmp.addCommandResponder(agent);
        snmp.listen();
        return snmp;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }

    public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
        PDU pdu = event.getPDU();
        // Only GET gets a response in this stub; an SNMP agent following RFC 3416 also answers
        // GetNext, GetBulk and Set requests.
        if (pdu.getType() != PDU.GET)
            return;
        for (VariableBinding vb : pdu.getVariableBindings())
            vb.setVariable(values.getOrDefault(vb.getOid(), Null.noSuchInstance));
        pdu.setType(PDU.RESPONSE);
        event.setProcessed(true);
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
                    event.getSecurityName(), event.getSecurityLevel(), pdu, event.getMaxSizeResponsePDU(),
                    event.getStateReference(), new StatusInformation());
        } catch (Exception e) {
            System.err.println("UPS stand-in: no response sent: " + e);
        }
    }
}
