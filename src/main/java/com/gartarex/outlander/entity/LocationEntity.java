package com.gartarex.outlander.entity;

/**
 * The user's position as uploaded to the server (poiJson): city, coordinates, district and the
 * nearest point of interest. fastjson writes it through the getters.
 */
public class LocationEntity {

    private String city;
    private double latitude;
    private double longitude;
    private String region;
    private String businessDistrict;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getBusinessDistrict() {
        return businessDistrict;
    }

    public void setBusinessDistrict(String businessDistrict) {
        this.businessDistrict = businessDistrict;
    }
}
