package ni.snmplib;

import org.snmp4j.CommunityTarget;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Replacement for the SNMP library: an SNMPv2c session with one agent over UDP, on snmp4j.
 */
public class SnmpBaseImpl {
    private final CommunityTarget<UdpAddress> target;

    public SnmpBaseImpl(String address, int port, String community) {
        target = new CommunityTarget<>(new UdpAddress(address + "/" + port), new OctetString(community));
        target.setVersion(SnmpConstants.version2c);
        target.setTimeout(3000);
        target.setRetries(0);
    }

    // Sends a GET on a thread of its own and calls the listener once, with the answer or the error.
    public void asynGet(SnmpPayloadReqBase request, SnmpGetResponseListener listener, Object userObj) {
        new Thread(() -> {
            SnmpTransmitCtx ctx = new SnmpTransmitCtx();
            ctx.userObj = userObj;
            SnmpPayloadRespBase response = null;
            try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping())) {
                snmp.listen();
                ResponseEvent<UdpAddress> event = snmp.send(request.pdu, target);
                if (event.getError() != null)
                    ctx.error = event.getError();
                else if (event.getResponse() == null)
                    ctx.error = new SnmpCommunicationException(
                            SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT,
                            "no answer from " + target.getAddress());
                else
                    response = new SnmpPayloadRespBase(event.getResponse());
            } catch (Exception e) {
                ctx.error = e;
            }
            listener.onResponse(response, ctx);
        }).start();
    }
}
