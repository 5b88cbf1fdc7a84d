// Stand-in for the Baidu map SDK (a renderer): the state of one MapView (status, "my location" layer, indoor maps).
package com.baidu.mapapi.map;

/**
 * The map shown by a {@link MapView}: keeps what it was given and has its view redrawn on every
 * change.
 */
public class BaiduMap {

    private final MapView mView;
    private MapStatus mMapStatus = new MapStatus.Builder().build();
    private boolean mMyLocationEnabled;
    private boolean mIndoorEnable;
    private MyLocationData mLocationData;

    BaiduMap(MapView view) {
        mView = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        mMapStatus = update.status;
        mView.invalidate();
    }

    public MapStatus getMapStatus() {
        return mMapStatus;
    }

    /** Turns the "my location" layer on or off; the point is drawn only while it is on. */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        mView.invalidate();
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setIndoorEnable(boolean enable) {
        mIndoorEnable = enable;
    }

    public boolean isIndoorEnable() {
        return mIndoorEnable;
    }

    /** Puts the "my location" point; shown while the layer is on. */
    public void setMyLocationData(MyLocationData data) {
        mLocationData = data;
        mView.invalidate();
    }

    public MyLocationData getLocationData() {
        return mLocationData;
    }
}
