/*
 * Stand-in for AMap search SDK's RegeocodeRoad (the served SDK's cloud can't be reached from
 * here): a road near a reverse-geocoded point.
 */
package com.amap.api.services.geocoder;

public class RegeocodeRoad {

    private final String mName;

    public RegeocodeRoad(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
