package com.pelvilix.location;

/**
 * Receives the result of queryAddressFromLocation, with the query that started it passed back.
 */
public interface GeocodeSearchListener {

    /**
     * 根据经纬度进行地址反查结果监听器
     * 
     * @param isSucc 是否查询成功
     * @param address 返回查询的address
     * @param query 发起查询时的ReGeocodeQuery对象；
     */
    void onRegeocodeSearched(boolean isSucc, ReGeocodeAddress address, ReGeocodeQuery query);

}
