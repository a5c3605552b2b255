/*
 * Stand-in for AMap search SDK's StreetNumber (the served SDK's cloud can't be reached from
 * here): the street of a reverse-geocoded address.
 */
package com.amap.api.services.geocoder;

public class StreetNumber {

    private final String mStreet;

    public StreetNumber(String street) {
        mStreet = street;
    }

    public String getStreet() {
        return mStreet;
    }
}
