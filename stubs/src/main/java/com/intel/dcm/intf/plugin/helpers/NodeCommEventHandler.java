package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host program's plug-in API: the host's handler that a node's job answers with
 * either its result or an exception.
 */
public interface NodeCommEventHandler {
    void handleEvent(Object result, Exception error);
}
