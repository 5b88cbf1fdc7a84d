// Stand-in for the Baidu map SDK (a renderer): makes MapStatusUpdate objects.
package com.baidu.mapapi.map;

/**
 * Factory of map status changes.
 */
public final class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {
    }

    /** A change that makes the map show the given status. */
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        if (status == null) {
            throw new IllegalArgumentException("status can not be null");
        }
        return new MapStatusUpdate(status);
    }
}
