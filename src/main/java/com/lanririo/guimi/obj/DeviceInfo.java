package com.lanririo.guimi.obj;

/**
 * A toy bound to the account, as the bound-device list answers it.
 */
public class DeviceInfo {
    public String macUrl;
    public String devType;
    public String devName;
}
