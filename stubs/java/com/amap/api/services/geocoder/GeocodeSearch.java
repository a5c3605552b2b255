/*
 * Stand-in for AMap search SDK's GeocodeSearch (the served SDK's cloud can't be reached from
 * here), reverse geocoding only. It names a point from a small table of district centres: the
 * nearest centre within MAX_DISTANCE_KM wins. The answer comes asynchronously on the main thread
 * with AMap's result codes: 1000 success, 1901 invalid parameters, 1900 when no place in the
 * table is near (then the result carries the query and a null address). The table is coarse, so
 * "gps" and "autonavi" points (a few hundred metres apart in China) are looked up alike.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;

public class GeocodeSearch {

    public static final int CODE_SUCCESS = 1000;
    public static final int CODE_UNKNOWN = 1900;
    public static final int CODE_INVALID_PARAMS = 1901;

    private static final double MAX_DISTANCE_KM = 50;

    /** lat, lon, province, city, citycode, district, adcode, township, neighborhood, street, road */
    private static final String[][] PLACES = {
            {"39.9288", "116.4163", "北京市", "北京市", "010", "东城区", "110101", "东华门街道", "王府井", "王府井大街", "东长安街"},
            {"39.9219", "116.4431", "北京市", "北京市", "010", "朝阳区", "110105", "朝外街道", "朝外", "朝阳门外大街", "工人体育场北路"},
            {"39.9597", "116.2983", "北京市", "北京市", "010", "海淀区", "110108", "海淀街道", "中关村", "中关村大街", "海淀南路"},
            {"31.2317", "121.4846", "上海市", "上海市", "021", "黄浦区", "310101", "南京东路街道", "人民广场", "南京东路", "西藏中路"},
            {"31.2215", "121.5447", "上海市", "上海市", "021", "浦东新区", "310115", "陆家嘴街道", "陆家嘴", "世纪大道", "浦东南路"},
            {"23.1247", "113.3612", "广东省", "广州市", "020", "天河区", "440106", "天河南街道", "天河城", "天河路", "体育东路"},
            {"22.5410", "114.0550", "广东省", "深圳市", "0755", "福田区", "440304", "福田街道", "会展中心", "深南大道", "福华三路"},
            {"22.5333", "113.9304", "广东省", "深圳市", "0755", "南山区", "440305", "南头街道", "南头", "南山大道", "深南大道"},
            {"30.2595", "120.1300", "浙江省", "杭州市", "0571", "西湖区", "330106", "北山街道", "西湖", "北山街", "曙光路"},
            {"30.6570", "104.0834", "四川省", "成都市", "028", "锦江区", "510104", "春熙路街道", "春熙路", "春熙路", "红星路"},
            {"30.6010", "114.2707", "湖北省", "武汉市", "027", "江汉区", "420103", "民族街道", "江汉路", "江汉路", "解放大道"},
            {"32.0507", "118.7977", "江苏省", "南京市", "025", "玄武区", "320102", "新街口街道", "新街口", "中山路", "长江路"},
    };

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    /** Names the query's point on a worker thread and answers onRegeocodeSearched on the main thread. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        Thread thread = new Thread(() -> {
            final int[] code = new int[1];
            final RegeocodeAddress address = search(query, code);
            mMainHandler.post(() -> {
                OnGeocodeSearchListener listener = mListener;
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(query, address), code[0]);
                }
            });
        }, "amap-regeocode");
        thread.setDaemon(true);
        thread.start();
    }

    private static RegeocodeAddress search(RegeocodeQuery query, int[] code) {
        LatLonPoint point = query == null ? null : query.getPoint();
        if (point == null || Math.abs(point.getLatitude()) > 90 || Math.abs(point.getLongitude()) > 180) {
            code[0] = CODE_INVALID_PARAMS;
            return null;
        }
        String[] nearest = null;
        double best = MAX_DISTANCE_KM;
        for (String[] place : PLACES) {
            double d = distanceKm(point.getLatitude(), point.getLongitude(),
                    Double.parseDouble(place[0]), Double.parseDouble(place[1]));
            if (d <= best) {
                best = d;
                nearest = place;
            }
        }
        if (nearest == null) {
            code[0] = CODE_UNKNOWN;
            return null;
        }
        code[0] = CODE_SUCCESS;
        return new RegeocodeAddress(nearest[2], nearest[3], nearest[4], nearest[5], nearest[6], nearest[7],
                nearest[8], new StreetNumber(nearest[9]), Collections.singletonList(new RegeocodeRoad(nearest[10])));
    }

    /** Great-circle distance (haversine). */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Answers of the searches, on the main thread. */
    public interface OnGeocodeSearchListener {

        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
