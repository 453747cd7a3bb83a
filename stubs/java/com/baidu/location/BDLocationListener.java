package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (a device's location service): the listener that
 * LocationClient reports to.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
