package com.gartarex.outlander.entity;

import java.io.Serializable;

/**
 * A place picked on the location screen: the map snapshot's local file, the coordinates, the
 * address and the name of the position.
 */
public class LocationMessageBean implements Serializable {

    private String imageUrl;
    private double latitude;
    private double longitude;
    private String address;
    private String position;

    /**
     * Path of the map snapshot file on this device.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
