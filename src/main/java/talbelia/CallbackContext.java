package talbelia;

/**
 * Travels with a request as its userObj: the host's handler and the node it asked.
 */
public class CallbackContext {
    /**
     * Handed on unchanged as userObj from the identity request to the MAC request.
     */
    Object callerCallback;
    Object node;

    CallbackContext(Object callerCallback, Object node) {
        this.callerCallback = callerCallback;
        this.node = node;
    }
}
