/*
 * A mutable holder with one getter and setter per field, written out as JSON for the charger page.
 * The page's reader expects the keys address, province, city, district, lat and lng.
 */
package com.quasaza.community.bean;

/**
 * The location handed to the charger page as JSON.
 */
public class LocationBean {
    private String address;
    /**
     * Stays 0 when no code is set.
     */
    private int baiduCityCode;
    private String city;
    private String district;
    private String province;
    /**
     * Latitude and longitude are in degrees. Both stay 0.0 when no fix is set, which reads the
     * same as a real position at 0,0.
     */
    private double lat;
    private double lng;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getBaiduCityCode() {
        return baiduCityCode;
    }

    public void setBaiduCityCode(int baiduCityCode) {
        this.baiduCityCode = baiduCityCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
