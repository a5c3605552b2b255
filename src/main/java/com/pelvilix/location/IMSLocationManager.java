package com.pelvilix.location;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 系统定位 接口
 **/
public interface IMSLocationManager {
    /**
     * Failure codes are negative, so they cannot be confused with zero or with the location mode
     * and point type values.
     */
    int ERROR_CODE_LOCATION_TIMEOUT         = -1000;
    int ERROR_CODE_FAILURE_LOCATION_PERMISSION      = -1001;
                           
    /** 默认 定位超时时间 时间 15000单位毫秒 */
    long DEFAULT_TIMEOUT = 15 * 1000;
    /** 取消轮询定位 */
    long DEFAULT_LOCATION_INTERVAL = -1;
    /**  默认定位模式 */
    int LOCATION_MODE_DEFAULT = 0;
    /**  GPS */
    int LOCATION_MODE_GPS = 1;
    /** 网络定位 */
    int LOCATION_MODE_NETWORK = 2;
    /** 高精度 */
    int LOCATION_MODE_HEIGHT_ACCURACY = 3;

    /**
     * SOURCE retention drops this annotation after compilation. It declares no allowed values, so
     * setLocationMode still accepts any int at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface LocationMode{}

    /**
     * 永久释放定位资源
     */
    void destroy();

    /**
     * 结束定位
     */
    void stopLocation();

    /**
     *  设置定位间隔时间
     * @param interval 间隔时间 ( -1 = 默认永不轮询)
     * @return 调用者
     */
    IMSLocationManager setLocationInterval(long interval);

    /**
     *  设置定位超时时间限制
     * @return 调用者
     */
    IMSLocationManager setTimeout(long timeout);

    /**
     * 定位数据 坐标类型
     * @param type MSLocation#POINT_TYPE_GPS 原始数据 或者 MSLocation#POINT_TYPE_PROVIDER
     * @return 调用者
     */
    IMSLocationManager setPointType(int type);

    /**
     * 设置定位方式
     * @param locationMode {@link IMSLocationManager#LOCATION_MODE_DEFAULT} 默认 或者
     * {@link IMSLocationManager#LOCATION_MODE_GPS} {@link IMSLocationManager#LOCATION_MODE_NETWORK} 或者 {@link IMSLocationManager#LOCATION_MODE_HEIGHT_ACCURACY}
     * @return 调用者
     */
    IMSLocationManager setLocationMode(@LocationMode int locationMode);

    /**
     * 设置定位监听器
     * @param locationListener 监听器
     * @return 调用者
     */
    IMSLocationManager setListener(MSLocationListener locationListener);

    /**
     * 请求定位
     */
    void requestLocation();

    /***************地址反查 接口********************/

    /**
     * 设置反查地理编码监听器
     * @param listener 监听器
     */
    void setOnGeocodeSearchListener(GeocodeSearchListener listener);

    /**
     * 根据经纬度查询地址
     */
    void queryAddressFromLocation(ReGeocodeQuery query);

}
