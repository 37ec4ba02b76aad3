package ni.snmplib;

/**
 * Replacement for the SNMP library: receives the answer to one request.
 */
public interface SnmpGetResponseListener {
    void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx);
}
