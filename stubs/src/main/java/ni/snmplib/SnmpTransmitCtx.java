package ni.snmplib;

/**
 * Replacement for the SNMP library: what travels with a request; error is set when the request failed.
 */
public class SnmpTransmitCtx {
    public Object userObj;
    public Exception error;
}
