package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host program's plug-in API: the system info of one node.
 */
public class NodeSysInfo {
    public String nodeDesc;
    public String nodeFirmwareVer;
    public String nodeMacAddress;
    public String nodePlatformId;
    public String deviceModel;
    public String deviceType;
}
