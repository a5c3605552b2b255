/*
 * Wraps the AMap location client and reverse-geocode search behind IMSLocationManager, and turns
 * AMap results into MSLocation and ReGeocodeAddress objects for the listeners. The setters change
 * one shared AMapLocationClientOption, which reaches the client only when requestLocation posts
 * the start to the work thread, so they must be called before it. requestLocation also starts a
 * "location" timeout, which onLocationChanged cancels on an error or on a non-zero fix. Each
 * reverse-geocode query is stored in mQueryMap under the AMap query's hash and looked up again in
 * onRegeocodeSearched to recover the caller's query.
 */
package com.gartarex.outlander.location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.amap.api.services.geocoder.StreetNumber;
import com.pelvilix.location.GeocodeSearchListener;
import com.pelvilix.location.IMSLocationManager;
import com.pelvilix.location.MSLocation;
import com.pelvilix.location.MSLocationListener;
import com.pelvilix.location.ReGeocodeAddress;
import com.pelvilix.location.ReGeocodeQuery;
import com.pelvilix.thread.GlobalThreadQueue;
import com.pelvilix.utls.TimeoutHandler;
import com.gartarex.outlander.MyApplication;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 辅助类，用于高德定位与地图检索
 */
public class AMapLocationManager implements IMSLocationManager, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {

    private AMapLocationClient            mLocationClient;        // 定位类
    private AMapLocationClientOption      mLocationClientOption;        // 定位参数

    private MSLocationListener            mListener;                    // 定位回调
    private GeocodeSearchListener         mSearchListener;        // 检索回调
    private GeocodeSearch                 mSearch;                // 逆地理检索

    /**
     * Keyed by the RegeocodeQuery hashCode. Entries are removed when their result arrives or in
     * destroy.
     */
    private Map<Integer, ReGeocodeQuery>  mQueryMap;        // 识别检索对象和回调的map

    /**
     * Also acts as the once-location marker: onLocationChanged stops the client after a fix while
     * this still equals DEFAULT_LOCATION_INTERVAL.
     */
    private long                          mLocationInterval = DEFAULT_LOCATION_INTERVAL; // 定位间隔
    private long                          mTimeout          = DEFAULT_TIMEOUT; // 定位超时

    /**
     * Holds MSLocation.POINT_TYPE_GPS or POINT_TYPE_PROVIDER, because setPointType ignores any
     * other value.
     */
    private int                           mPointType        = 0; // 用来指定返回的坐标类型

    private TimeoutHandler                mTimeoutHandler;        // 定时器管理

    /**
     * 构造函数
     */
    public AMapLocationManager() {
        mLocationClient = new AMapLocationClient(MyApplication.getContext());
        mLocationClient.setLocationListener(this);

        // Starts as continuous, high-accuracy location with mTimeout as the HTTP timeout. The
        // client receives these options only in requestLocation.
        mLocationClientOption = new AMapLocationClientOption();
        mLocationClientOption.setOnceLocation(false);
        mLocationClientOption.setHttpTimeOut(mTimeout);
        mLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        mTimeoutHandler = new TimeoutHandler();

        // 初始化检索
        mSearch = new GeocodeSearch(MyApplication.getContext());
        mSearch.setOnGeocodeSearchListener(this);
        mQueryMap = new LinkedHashMap<Integer, ReGeocodeQuery>();
    }

    /**
     * @param pointType 动态设置定位回调坐标类型，仅接受0或1
     */
    @Override
    public IMSLocationManager setPointType(int pointType) {
        // Any other value leaves the current type unchanged, and this is still returned for
        // chaining.
        if (pointType == MSLocation.POINT_TYPE_GPS || pointType == MSLocation.POINT_TYPE_PROVIDER) {
            mPointType = pointType;
        }

        return this;
    }

    /**
     * 设置定位模式
     *
     * @param locationMode 定位模式：0为高精度模式；1为仅设备模式；2为低功耗模式；3同样使用高精度模式
     */
    @Override
    public IMSLocationManager setLocationMode(int locationMode) {
        // Values that match no case leave the mode unchanged.
        switch (locationMode) {
        case LOCATION_MODE_DEFAULT:
            mLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            break;
        case LOCATION_MODE_GPS:
            mLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
            break;
        case LOCATION_MODE_NETWORK:
            mLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            break;
        case LOCATION_MODE_HEIGHT_ACCURACY:
            mLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            break;
        }

        return this;
    }

    /**
     * 设置定位间隔，一次定位无需调用.小于1，一次定位，不小于1，固定间隔定位获取定位信息
     */
    @Override
    public IMSLocationManager setLocationInterval(long interval) {
        // For 0 or a negative value, the interval is reset to the default so that
        // onLocationChanged stops after the first fix. Positive values keep the client running at
        // that interval.
        if (interval < 1) {
            mLocationInterval = DEFAULT_LOCATION_INTERVAL;
            mLocationClientOption.setOnceLocation(true);
        } else {
            mLocationInterval = interval;
            mLocationClientOption.setOnceLocation(false);
            mLocationClientOption.setInterval(mLocationInterval);
        }

        return this;
    }

    /**
     * 设置定位超时时长，大于0有效
     */
    @Override
    public IMSLocationManager setTimeout(long interval) {
        // Values below 1 are ignored. The same millisecond value sizes the timer that
        // requestLocation starts.
        if (interval >= 1) {
            mTimeout = interval;
            mLocationClientOption.setHttpTimeOut(mTimeout);
        }

        return this;
    }

    /**
     * 设置定位回调
     *
     * @param listener 注意生命周期
     */
    @Override
    public IMSLocationManager setListener(MSLocationListener listener) {
        mListener = listener;

        return this;
    }

    /**
     * 开启位置定位
     */
    @Override
    public void requestLocation() {
        if (mLocationClient == null) { return; }

        // Asks AMap for address fields so that onLocationChanged can copy city, district and
        // street into the MSLocation.
        mLocationClientOption.setNeedAddress(true);

        // 定位超时处理
        mTimeoutHandler.removeAllHandler();
        // The timer is started only when a listener exists, and earlier timers were removed first
        // so that repeated requests keep a single timeout. A timeout of 30000 ms becomes 30.0
        // seconds for the handler.
        if (mListener != null) {
            mTimeoutHandler.addHandler("location", mTimeout / 1000f, new Runnable() { // ms to seconds
                @Override
                public void run() {
                    mListener.onLocationFailed(ERROR_CODE_LOCATION_TIMEOUT, "Timeout");
                }
            });
        }

        // 在工作线程中启动定位
        GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
            @Override
            public void run() {
                // The option is applied again at every start, so setter calls made since the last
                // request take effect here.
                mLocationClient.setLocationOption(mLocationClientOption);
                mLocationClient.startLocation();
            }
        });
    }

    /**
     * 停止定位
     */
    @Override
    public void stopLocation() {
        if (mLocationClient == null) {
            if (mListener != null) {
                mListener.onLocationFailed(0, "");
            }
            return;
        }

        // 在工作线程中停止定位
        GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
            @Override
            public void run() {
                // With the client nulled by destroy, stopLocation returns before this point and
                // reports failure code 0 instead.
                mLocationClient.stopLocation();
            }
        });
    }

    /**
     * 获取定位的数据，错误码12转为-1001回调，其余错误码原样回调
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // The timer is cancelled before the failure is reported, so the timeout cannot report a
        // second failure for the same request.
        if (aMapLocation.getErrorCode() != 0) {
            mTimeoutHandler.removeHandler("location");
            int code = aMapLocation.getErrorCode();
            if (mListener != null) {
                if (code == 12) {
                    mListener.onLocationFailed(ERROR_CODE_FAILURE_LOCATION_PERMISSION, aMapLocation.getErrorInfo());
                } else {
                    mListener.onLocationFailed(aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
                }
            }
            return;
        }

        int pointType = mPointType;
        // A fix whose longitude, latitude and accuracy are all zero is dropped without a callback,
        // and the timer keeps running, so a timeout may still be reported.
        if (aMapLocation.getLongitude() != 0.0 || aMapLocation.getLatitude() != 0.0 || aMapLocation.getAccuracy() != 0.0) {
            // 定位成功
            mTimeoutHandler.removeHandler("location");

            new CoordinateConverter(MyApplication.getContext());
            boolean isAMapData = CoordinateConverter.isAMapDataAvailable(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            // Inside AMap data coverage the requested type is swapped: GPS becomes PROVIDER, and
            // PROVIDER becomes GPS. Outside coverage, mPointType is passed on unchanged.
            if (isAMapData && mPointType == MSLocation.POINT_TYPE_GPS) {
                pointType = MSLocation.POINT_TYPE_PROVIDER;
            } else if (isAMapData) {
                pointType = MSLocation.POINT_TYPE_GPS;
            }

            if (mListener != null) {
                MSLocation location = new MSLocation(aMapLocation);
                location.setCity(aMapLocation.getCity()).setCityCode(aMapLocation.getCityCode()).setAddress(aMapLocation.getAddress()).setCountry(
                        aMapLocation.getCountry()).setDistrict(aMapLocation.getDistrict()).setProvince(aMapLocation.getProvince()).setRoad(
                        aMapLocation.getStreet()).setStreet(aMapLocation.getStreet()).setPoiName(aMapLocation.getPoiName()).setPointType(pointType);

                mListener.onLocationChanged(location);
            }

            // 如果是一次性定位停止
            if (mLocationInterval == DEFAULT_LOCATION_INTERVAL) {
                stopLocation();
            }
        }
    }

    /**
     * 地理编码检索
     *
     * @param query 地理编码信息
     */
    @Override
    public void queryAddressFromLocation(ReGeocodeQuery query) {
        // Without a search object the listener is answered at once with failure and a null
        // address.
        if (mSearch == null) {
            if (mSearchListener != null) {
                mSearchListener.onRegeocodeSearched(false, null, query);
            }
            return;
        }

        LatLonPoint point = new LatLonPoint(query.getLatitude(), query.getLongitude());
        // Uses a search radius of 10. The coordinate type string is "gps" for POINT_TYPE_GPS and
        // "autonavi" for every other type.
        RegeocodeQuery rQuery = new RegeocodeQuery(point, 10f, query.getType() == MSLocation.POINT_TYPE_GPS ? "gps" : "autonavi");

        // A later query with the same hash replaces the earlier entry, so only one of them reaches
        // the listener.
        mQueryMap.put(rQuery.hashCode(), query);

        // The result arrives asynchronously in onRegeocodeSearched.
        mSearch.getFromLocationAsyn(rQuery);
    }

    /**
     * 设置地理编码检索结果回调
     */
    @Override
    public void setOnGeocodeSearchListener(GeocodeSearchListener listener) {
        mSearchListener = listener;
    }

    /**
     * 销毁相关
     */
    @Override
    public void destroy() {
        // The client is nulled here, so later requestLocation calls return at once. mSearch is
        // kept, but its listener is detached. A pending timeout is cancelled, as it would report
        // to the listener nulled below.
        mTimeoutHandler.removeAllHandler();
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient.onDestroy();
            mLocationClient = null;
        }

        if (mSearch != null) {
            mSearch.setOnGeocodeSearchListener(null);
        }
        // Results that arrive after this find no entry and are not reported.
        mQueryMap.clear();

        mSearchListener = null;
        mListener = null;
    }

    /**
     * 逆地理编码检索结果回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int state) {
        // The entry is removed before the listener check, so the map does not keep growing while
        // no listener is set. A result with no matching entry (an equal query's result already
        // took it) is not reported.
        ReGeocodeQuery query = mQueryMap.remove(regeocodeResult.getRegeocodeQuery().hashCode());
        ReGeocodeAddress address = new ReGeocodeAddress();
        RegeocodeAddress rAddress = regeocodeResult.getRegeocodeAddress();     // 地址信息
        if (mSearchListener == null || query == null) { return; }
        boolean isOK = false;
        // The address is filled only for state 1000 (AMap search success) with a matching query.
        // Otherwise the listener receives an empty ReGeocodeAddress.
        if (state == 1000 && query != null) {
            address.setCity(rAddress.getCity()).setCityCode(rAddress.getCityCode()).setAdCode(rAddress.getAdCode()).setAddress(
                    rAddress.getFormatAddress()).setCountry("").setDistrict(rAddress.getDistrict()).setNeighborhood(rAddress.getNeighborhood()).setProvince(
                    rAddress.getProvince()).setTownship(rAddress.getTownship());
            // The street comes from the street number and the road from the first listed road.
            // Each falls back to an empty string when missing.
            StreetNumber streetNumber = rAddress.getStreetNumber();
            if (streetNumber != null) {
                address.setStreet(streetNumber.getStreet());
            } else {
                address.setStreet("");
            }
            List<RegeocodeRoad> roads = rAddress.getRoads();
            if (roads != null && roads.size() > 0) {
                address.setRoad(roads.get(0).getName());
            } else {
                address.setRoad("");
            }
        }
        // Success depends only on state == 1000; the query is always the matching one.
        mSearchListener.onRegeocodeSearched(state == 1000 ? true : isOK, address, query);
    }

    /**
     * 地理编码检索结果回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {

    }
}
