// Stand-in for the Baidu map SDK (a renderer): the centre and zoom level a map shows.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * What a map shows: its centre point (null: none given) and its zoom level.
 */
public final class MapStatus {

    /** Zoom level of a status built without one. */
    static final float DEFAULT_ZOOM = 12f;

    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {

        private LatLng target;
        private float zoom = DEFAULT_ZOOM;

        public Builder() {
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom);
        }
    }
}
