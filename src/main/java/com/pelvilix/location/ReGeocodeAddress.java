/*
 * Carries the result of a reverse geocode: address parts from country through province, city,
 * district, township, neighborhood, road and street, plus a full address string and two codes.
 * This is the type that GeocodeSearchListener.onRegeocodeSearched receives. Every field has a
 * getter and a setter that returns this, so a result can be built in one chained expression. No
 * field is checked or derived from another, and each stays null until set.
 */
package com.pelvilix.location;

@SuppressWarnings("unused")
public class ReGeocodeAddress {
    private String mCity;               //地址信息，城市信息
    private String mCityCode;           //地址信息，城市编码信息
    private String mCountry;            //地址信息，国家信息
    private String mDistrict;           //地址信息，区县信息
    private String mProvince;           //地址信息，省份信息
    private String mRoad;               //地址信息，道路信息
    private String mStreet;             //地址信息，街道信息 
    private String mAddress;            //详细地址信息
    private String mAdCode;             //地址信息，地址编码信息
    private String mTownship;           //地址信息，乡镇街道信息
    private String mNeighborhood;       //地址信息，社区信息

    /**
     * 城市信息，如北京市
     */
    public String getCity() {
        // Like every getter here, this returns null when the matching setter was never called.
        return mCity;
    }

    /**
     * 城市信息
     */
    public ReGeocodeAddress setCity(String city) {
        // Setters store the value without trimming or checking it. A later call overwrites the
        // earlier value, and passing null clears it.
        this.mCity = city;
        return this;
    }

    /**
     * 城市代码
     */
    public String getCityCode() {
        return mCityCode;
    }

    /**
     * 城市代码
     */
    public ReGeocodeAddress setCityCode(String cityCode) {
        // The city code and mAdCode are separate strings, so setting one leaves the other
        // unchanged.
        this.mCityCode = cityCode;
        return this;
    }

    /**
     * 国家
     */
    public String getCountry() {
        return mCountry;
    }

    /**
     * 国家
     */
    public ReGeocodeAddress setCountry(String country) {
        this.mCountry = country;
        return this;
    }

    /**
     * 区县信息
     */
    public String getDistrict() {
        return mDistrict;
    }

    /**
     * 区县信息
     */
    public ReGeocodeAddress setDistrict(String district) {
        this.mDistrict = district;
        return this;
    }

    /**
     * 省信息，如北京市
     */
    public String getProvince() {
        return mProvince;
    }

    /**
     * 省信息
     */
    public ReGeocodeAddress setProvince(String province) {
        this.mProvince = province;
        return this;
    }

    /**
     * <p>
     * 道路信息
     * </p>
     */
    public String getRoad() {
        return mRoad;
    }

    /**
     * 道路信息
     */
    public ReGeocodeAddress setRoad(String road) {
        this.mRoad = road;
        return this;
    }

    /**
     * 门牌信息 <p>
     * </p>
     */
    public String getStreet() {
        return mStreet;
    }

    /**
     * 门牌信息
     */
    public ReGeocodeAddress setStreet(String street) {
        this.mStreet = street;
        return this;
    }

    /**
     * <p>
     * 详细地址信息
     * </p>
     */
    public String getAddress() {
        return mAddress;
    }

    /**
     * 详细地址信息
     */
    public ReGeocodeAddress setAddress(String address) {
        // mAddress does not depend on the parts: setting road, street or city does not rebuild it,
        // and setting it does not fill them.
        this.mAddress = address;
        return this;
    }

    /**
     * <p>
     * 地址编码
     * </p>
     */
    public String getAdCode() {
        return mAdCode;
    }

    /**
     * 地址编码
     */
    public ReGeocodeAddress setAdCode(String adCode) {
        this.mAdCode = adCode;
        return this;
    }

    /**
     * 乡镇街道信息
     */
    public String getTownship() {
        return mTownship;
    }

    /**
     * 乡镇街道信息
     */
    public ReGeocodeAddress setTownship(String mTownship) {
        // The parameter shadows the field, so this.mTownship is needed here. Without "this." the
        // assignment would change only the parameter and the field would stay null.
        this.mTownship = mTownship;
        return this;
    }

    /**
     * 社区信息，值为NULL时代表无社区信息
     */
    public String getNeighborhood() {
        return mNeighborhood;
    }

    /**
     * 社区信息
     */
    public ReGeocodeAddress setNeighborhood(String mNeighborhood) {
        // Same shadowing as setTownship: the this. prefix is what stores the value in the field.
        this.mNeighborhood = mNeighborhood;
        return this;
    }

}
