/*
 * Holds one location result. It wraps the platform Location given at construction (there is no
 * setter for it) and records the coordinate type of that point. It also carries optional address
 * parts from country down to street, plus a full address and a POI name. Each setter returns this,
 * so a result can be filled in one chained expression.
 */
package com.pelvilix.location;

import android.location.Location;

/**
 *
 * 定位 信息
 */

@SuppressWarnings("unused")
public class MSLocation {
    /**
     * These are the only two accepted coordinate types. mPointType starts at 0, so an object never
     * given a type reports POINT_TYPE_GPS.
     */
    public static final int POINT_TYPE_GPS = 0;
    public static final int POINT_TYPE_PROVIDER = 1;

    /**
     * The constructor stores the passed Location as is, without a null check.
     */
    private Location mLocation;
    private int mPointType;

    /** //地址信息，城市信息 */
    private String mCity;
    /**
     * The address parts are not validated and stay null until a setter runs. Nothing derives them
     * from mLocation.
     */
    private String mCityCode;
    private String mCountry;
    private String mDistrict;
    private String mProvince;
    private String mRoad;
    private String mStreet;
    private String mAddress;

    public String getPoiName() {
        return mPoiName;
    }

    /**
     * This setter chains like the others, e.g. new MSLocation(loc).setCity(c).setPoiName(p)
     * returns the same object.
     */
    public MSLocation setPoiName(String poiName) {
        mPoiName = poiName;
        return this;
    }

    /** //兴趣点信息 */
    private String mPoiName;

    public MSLocation(Location location) {
        this.mLocation = location;
    }

    public Location getLocation() {
        return mLocation;
    }

    /**
     * 获取定位获取到的城市
     */
    public String getCity() {
        return mCity;
    }

    public MSLocation setCity(String city) {
        this.mCity = city;
        return this;
    }

    public String getCityCode() {
        return mCityCode;
    }

    public MSLocation setCityCode(String cityCode) {
        this.mCityCode = cityCode;
        return this;
    }

    public String getCountry() {
        return mCountry;
    }

    public MSLocation setCountry(String country) {
        this.mCountry = country;
        return this;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public MSLocation setDistrict(String district) {
        this.mDistrict = district;
        return this;
    }

    public String getProvince() {
        return mProvince;
    }

    public MSLocation setProvince(String province) {
        this.mProvince = province;
        return this;
    }

    public String getRoad() {
        return mRoad;
    }

    public MSLocation setRoad(String road) {
        this.mRoad = road;
        return this;
    }

    public String getStreet() {
        return mStreet;
    }

    public MSLocation setStreet(String street) {
        this.mStreet = street;
        return this;
    }

    public String getAddress() {
        return mAddress;
    }

    public MSLocation setAddress(String address) {
        this.mAddress = address;
        return this;
    }

    public MSLocation setPointType(int pointType) {
        // Any other value is ignored and the previous type is kept. For example, setPointType(5)
        // after setPointType(1) still leaves 1.
        if (pointType == POINT_TYPE_GPS || pointType == POINT_TYPE_PROVIDER) {
            this.mPointType = pointType;
        }
        return this;
    }

    public int getPointType() {
        return mPointType;
    }
}
