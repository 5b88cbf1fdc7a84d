// Stand-in for the Baidu map SDK (a renderer): a change of the map's status, made by MapStatusUpdateFactory.
package com.baidu.mapapi.map;

/**
 * A change to apply to a map: here, the new status to show.
 */
public final class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
