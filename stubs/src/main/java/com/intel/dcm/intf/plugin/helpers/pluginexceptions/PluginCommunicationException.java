package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

/**
 * Stand-in for the host program's plug-in API.
 */
public class PluginCommunicationException extends Exception {
    public PluginCommunicationException(String message) {
        super(message);
    }
}
