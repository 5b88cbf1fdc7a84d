// Stand-in for the Baidu location SDK (a device service): receives the positions a LocationClient finds.
package com.baidu.location;

/**
 * Told of each position found by the {@link LocationClient} it is registered with, on the main
 * thread.
 */
public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
