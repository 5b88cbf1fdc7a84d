/*
 * Static helpers for Baidu Map: one pushes a latitude/longitude as the map's "my location" data,
 * and the other computes the great-circle distance in metres between two points.
 */
package com.vallerix.proj.view;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MyLocationData;

/**
 * 地图工具：在地图上标出位置、计算两点距离
 */
public class MapViewUtils {

    /**
     * 地球半径（米）
     */
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * 在地图上显示定位点
     *
     * @param baiduMap 地图，为空时不处理
     * @param lat      纬度
     * @param lng      经度
     */
    public static void addMyLocation(BaiduMap baiduMap, double lat, double lng) {
        if (baiduMap == null) {
            return;
        }
        // Only the position is set. Accuracy and direction keep the builder's defaults.
        MyLocationData locData = new MyLocationData.Builder()
                .latitude(lat)
                .longitude(lng)
                .build();
        baiduMap.setMyLocationData(locData);
    }

    /**
     * 根据两点经纬度计算距离（大圆距离）
     *
     * @return 距离，单位米
     */
    public static double gps2m(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        // Haversine formula: a is the latitude difference and b the longitude difference, both in
        // radians. s is the central angle between the points.
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        // Example: (0,0) to (0,1) gives a = 0 and b ≈ 0.0174533 rad. Then s ≈ 0.0174533, which
        // times EARTH_RADIUS is about 111319 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }
}
