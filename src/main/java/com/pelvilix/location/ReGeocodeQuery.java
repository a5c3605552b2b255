/*
 * Holds the parameters for a reverse-geocode request: latitude, longitude and a result type, set
 * through chained setters. It is the type passed to IMSLocationManager.queryAddressFromLocation.
 */
package com.pelvilix.location;

/**
 * 地址解析  查询条件类，用于逆地址编码查询的参数设置。
 */
@SuppressWarnings("unused")
public class ReGeocodeQuery {
    /**
     * Coordinates default to 0.0 and the type defaults to 0 until set. No range check is applied,
     * so a value such as latitude 200 is stored as given.
     */
    private double latitude;
    private double longitude;
    private int type;

    /**
     * <p>
     * 查询地址所用的纬度
     * </p>
     *
     * @return 纬度
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * 设置查询纬度
     */
    public ReGeocodeQuery setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    /**
     * 查询地址所用的经度
     *
     * @return 经度
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * 设置查询经度
     */
    public ReGeocodeQuery setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    /**
     * 返回的结果类型
     */
    public int getType() {
        return type;
    }

    /**
     *  设置返回的结果类型
     */
    public ReGeocodeQuery setType(int type) {
        this.type = type;
        return this;
    }
}
