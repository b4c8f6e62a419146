package com.baidu.location;

/**
 * Stand-in for the location SDK's options: whether GPS is used and whether the address is
 * looked up.
 */
public class LocationClientOption {
    boolean openGps;
    boolean isNeedAddress;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
