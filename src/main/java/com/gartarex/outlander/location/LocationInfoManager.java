/*
 * Runs one shared location request for the app: callers of startLocation are queued while a
 * request is running, and a fix less than five minutes old is returned at once. Fixes come from
 * AMapLocationManager. If a fix has a city, the session's location, description, city codes and
 * LocationEntity JSON are written and the request completes. Otherwise a reverse-geocode query is
 * sent, and onRegeocodeSearched writes the session and completes it. locationComplete answers
 * every queued callback, records the success time and clears the in-progress flag.
 */
package com.gartarex.outlander.location;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.pelvilix.location.GeocodeSearchListener;
import com.pelvilix.location.IMSLocationManager;
import com.pelvilix.location.MSLocation;
import com.pelvilix.location.MSLocationListener;
import com.pelvilix.location.ReGeocodeAddress;
import com.pelvilix.location.ReGeocodeQuery;
import com.pelvilix.utls.StringUtils;
import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.R;
import com.gartarex.outlander.entity.LocationEntity;
import com.gartarex.outlander.session.Session;
import com.gartarex.outlander.utils.AppPermissionManager;
import com.gartarex.outlander.utils.ResultCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 获取地址信息管理类
 */
public class LocationInfoManager implements MSLocationListener, GeocodeSearchListener {

    private AMapLocationManager mLocationManager;
    private static LocationInfoManager shareInstance = null;
    /**
     * 5 × 60 × 1000 = 300000 ms, the age below which the cached fix is reused.
     */
    private static final long LOCATION_INTERVAL = 5 * 60 * 1000;
    private MSLocation mLastLocation;
    /**
     * Starts at 0, so the first call sees a time gap far above LOCATION_INTERVAL and requests a
     * fix.
     */
    private long mLastLocationSuccessTime;
    private boolean mIsLocationStarted;
    /**
     * Callbacks are held until locationComplete: callers pass anonymous callbacks that nothing
     * else references.
     */
    private List<ResultCallback<MSLocation, Exception>> mLocationCallbacks;

    /**
     * The lock covers only creation; later calls return the same instance.
     */
    public static LocationInfoManager getInstance() {
        synchronized (LocationInfoManager.class) {
            if (shareInstance == null) {
                shareInstance = new LocationInfoManager();
            }
        }
        return shareInstance;
    }

    private LocationInfoManager() {
        mLocationManager = new AMapLocationManager();
        mLocationManager.setListener(this);
        mLocationManager.setOnGeocodeSearchListener(this);
        mLocationCallbacks = new ArrayList<>();
    }

    public synchronized void startLocation(ResultCallback<MSLocation, Exception> callbacks) {
        this.startLocation(false, callbacks);
    }

    public synchronized void startLocation(boolean force, ResultCallback<MSLocation, Exception> callbacks) {
        // While a request is running, the callback joins the queue and is answered when that
        // request completes. force skips both this check and the cache check.
        if (mIsLocationStarted && !force) {
            if (callbacks != null) {
                mLocationCallbacks.add(callbacks);
            }
            return;
        }
        long timeInterval = System.currentTimeMillis() - mLastLocationSuccessTime;
        // A fix less than 300000 ms old is returned directly, without queueing and without
        // touching mIsLocationStarted.
        if (timeInterval < LOCATION_INTERVAL) {
            if (callbacks != null) {
                callbacks.onSuccess(mLastLocation);
            }
            //5分钟内不重复获取定位信息
            return;
        }
        mIsLocationStarted = true;
        if (callbacks != null) {
            mLocationCallbacks.add(callbacks);
        }
        // If permission is granted, the default mode is used (high accuracy in
        // AMapLocationManager). If it is refused, network mode is used, which maps to
        // Battery_Saving.
        AppPermissionManager.requestLocation(isAccepted -> {
            if (isAccepted) {
                mLocationManager.setLocationMode(IMSLocationManager.LOCATION_MODE_DEFAULT);
            } else {
                mLocationManager.setLocationMode(IMSLocationManager.LOCATION_MODE_NETWORK);
            }
            mLocationManager.requestLocation();
        });

    }

    @Override
    public void onLocationChanged(MSLocation location) {
        // Stored before any reverse geocoding, so callbacks receive this fix even when the address
        // comes from the later search.
        mLastLocation = location;
        // An empty city means the fix has only coordinates. Completion is deferred until
        // onRegeocodeSearched.
        if (TextUtils.isEmpty(location.getCity())) {//仅有经纬度信息
            Session.getSession().setLocation(location.getLocation().getLatitude(), location.getLocation().getLongitude());
            ReGeocodeQuery query = new ReGeocodeQuery();
            query.setLatitude(location.getLocation().getLatitude());
            query.setLongitude(location.getLocation().getLongitude());
            query.setType(location.getPointType());
            mLocationManager.queryAddressFromLocation(query);
        } else {
            String cityDesc = makeDesc(location.getCountry(), location.getProvince(), location.getCity(),location.getDistrict());

            Session session  = Session.getSession();

            // The session city follows the new description only while it equals the old one. A
            // city set to any other value is kept.
            if (TextUtils.equals(session.getCity(), Session.getSession().getLocationDescription())){
                session.setCity(cityDesc);
            }
            session.setLocation(location.getLocation().getLatitude(), location.getLocation().getLongitude()).setLocationDescription(cityDesc);
            session.setCityCode(location.getCityCode());
            session.setCityCode(location.getCityCode());
            session.setAppCityCode(provinceToAppCityCode(location.getProvince()));

            LocationEntity locationEntity = new LocationEntity();
            locationEntity.setCity(location.getCity());
            locationEntity.setLatitude(session.getLatitude());
            locationEntity.setLongitude(session.getLongitude());
            locationEntity.setRegion(location.getDistrict());
            locationEntity.setBusinessDistrict(location.getPoiName());
            String locationJson = JSON.toJSONString(locationEntity);
            // The JSON is stored unless StringUtils.isNull rejects it.
            if (!StringUtils.isNull(locationJson)){
                session.setLocationEntityJson(locationJson);
            }

            locationComplete(true);
        }
    }

    @Override
    public void onLocationFailed(int errorCode, String errorMsg) {
        locationComplete(false);
    }

    @Override
    public void onRegeocodeSearched(boolean isSuccess, ReGeocodeAddress regeocodeAddress, ReGeocodeQuery query) {
        Session session = Session.getSession();
        // isSuccess reflects AMap state 1000, so an address can be present only on this branch.
        if (isSuccess) {

            String cityDesc = makeDesc(regeocodeAddress.getCountry(),regeocodeAddress.getProvince(), regeocodeAddress.getCity(),regeocodeAddress.getDistrict());
            if (TextUtils.equals(session.getCity(), Session.getSession().getLocationDescription())) {
                session.setCity(cityDesc);
            }

            session.setLocation(query.getLatitude(), query.getLongitude()).setLocationDescription(cityDesc);
            session.setCityCode(regeocodeAddress.getCityCode());
            session.setAppCityCode(provinceToAppCityCode(regeocodeAddress.getProvince()));

            // The matching and upload requests send LocationEntityJson, so the geocoded fix is
            // stored there as well.
            LocationEntity locationEntity = new LocationEntity();
            locationEntity.setCity(regeocodeAddress.getCity());
            locationEntity.setLatitude(query.getLatitude());
            locationEntity.setLongitude(query.getLongitude());
            locationEntity.setRegion(regeocodeAddress.getDistrict());
            locationEntity.setBusinessDistrict(regeocodeAddress.getNeighborhood());
            session.setLocationEntityJson(JSON.toJSONString(locationEntity));
        } else {
            // On failure the description becomes the app_038 string. The city codes are kept.
            String stateDesc = MyApplication.getInstance().getString(R.string.app_038);
            if (TextUtils.equals(session.getCity(), Session.getSession().getLocationDescription())) {
                session.setCity(stateDesc);
            }
            session.setLocation(query.getLatitude(), query.getLongitude()).setLocationDescription(stateDesc);
        }
        // mLastLocation stays the coordinate-only fix, so success callbacks get it without the
        // geocoded city.
        locationComplete(isSuccess);
    }

    /**
     * Synchronized with startLocation so that the queue and flag are not changed while callbacks
     * are dispatched. Only a success updates the timestamp, so a new request after a failure is
     * not blocked by the cache.
     */
    private synchronized void locationComplete(boolean isSuccess) {
        if (isSuccess) {
            for (ResultCallback<MSLocation, Exception> callback : mLocationCallbacks) {
                if (callback != null) {
                    callback.onSuccess(mLastLocation);
                }
            }
            mLastLocationSuccessTime = System.currentTimeMillis();
        } else {
            for (ResultCallback<MSLocation, Exception> callback : mLocationCallbacks) {
                if (callback != null) {
                    callback.onFailure(null);
                }
            }
        }
        // Clearing the queue and resetting the flag lets the next startLocation begin a fresh
        // request.
        mLocationCallbacks.clear();
        mIsLocationStarted = false;
    }

    /**
     * Returns the key of the first entry, in the JSONObject's key order, whose name occurs inside
     * provinceText; for example "广东省" contains "广东" and gives "18". If there is no match, or the
     * text is empty, it returns "35".
     */
    private String provinceToAppCityCode(String provinceText){
        String code = "35";
        String original = "{\"35\": \"未知\",\"1\": \"北京\",\"2\": \"上海\",\"3\": \"天津\",\"4\": \"重庆\",\"5\": \"黑龙江\",\"6\": \"吉林\",\"7\": \"辽宁\",\"8\": \"山东\",\"9\": \"山西\",\"10\": \"陕西\",\"11\": \"河北\",\"12\": \"河南\",\"13\": \"湖北\",\"14\": \"湖南\",\"15\": \"海南\",\"16\": \"江苏\",\"17\": \"江西\",\"18\": \"广东\",\"19\": \"广西\",\"20\": \"云南\",\"21\": \"贵州\",\"22\": \"四川\",\"23\": \"内蒙古\",\"24\": \"宁夏\",\"25\": \"甘肃\",\"26\": \"青海\",\"27\": \"西藏\",\"28\": \"新疆\",\"29\": \"安徽\",\"30\": \"浙江\",\"31\": \"福建\",\"32\": \"港\",\"33\": \"澳\",\"44\": \"台\"}";
        try {
            if (!TextUtils.isEmpty(provinceText)){
                JSONObject jsonObject = new JSONObject(original);

                Iterator<String> itr = jsonObject.keys();
                while (itr.hasNext()) {
                    String key = itr.next();
                    if (provinceText.contains(jsonObject.optString(key, ""))){
                        code=key;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    @NonNull
    public String makeDesc(String country, String province, String city, String district) {
        String desc;
        if (province.equals(city)) {//直辖市：北京
            desc = country + " " + city + " " + district;
        } else {//非直辖市直接返回省和市内的
            desc = country + " " + province + " " + city + " " + district;
        }
        return desc.replace("中国","");
    }
}
