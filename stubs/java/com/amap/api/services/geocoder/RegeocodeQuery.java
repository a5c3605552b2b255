/*
 * Stand-in for AMap search SDK's RegeocodeQuery (the served SDK's cloud can't be reached from
 * here): the point to name. The search radius and coordinate type are taken and not used: the
 * stand-in's table lookup needs neither.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    private final LatLonPoint mPoint;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        mPoint = point;
    }

    public LatLonPoint getPoint() {
        return mPoint;
    }
}
