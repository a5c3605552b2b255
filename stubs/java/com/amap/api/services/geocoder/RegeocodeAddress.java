/*
 * Stand-in for AMap search SDK's RegeocodeAddress (the served SDK's cloud can't be reached from
 * here): the named place a reverse geocode found. For a municipality city equals province, as
 * AMap reports it.
 */
package com.amap.api.services.geocoder;

import java.util.List;

public class RegeocodeAddress {

    private final String mProvince;
    private final String mCity;
    private final String mCityCode;
    private final String mDistrict;
    private final String mAdCode;
    private final String mTownship;
    private final String mNeighborhood;
    private final StreetNumber mStreetNumber;
    private final List<RegeocodeRoad> mRoads;

    public RegeocodeAddress(String province, String city, String cityCode, String district, String adCode,
                            String township, String neighborhood, StreetNumber streetNumber, List<RegeocodeRoad> roads) {
        mProvince = province;
        mCity = city;
        mCityCode = cityCode;
        mDistrict = district;
        mAdCode = adCode;
        mTownship = township;
        mNeighborhood = neighborhood;
        mStreetNumber = streetNumber;
        mRoads = roads;
    }

    /** Province, city (left out for a municipality), district, township and street. */
    public String getFormatAddress() {
        return mProvince + (mProvince.equals(mCity) ? "" : mCity) + mDistrict + mTownship
                + (mStreetNumber == null ? "" : mStreetNumber.getStreet());
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }

    public String getCityCode() {
        return mCityCode;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public String getAdCode() {
        return mAdCode;
    }

    public String getTownship() {
        return mTownship;
    }

    public String getNeighborhood() {
        return mNeighborhood;
    }

    public StreetNumber getStreetNumber() {
        return mStreetNumber;
    }

    public List<RegeocodeRoad> getRoads() {
        return mRoads;
    }
}
