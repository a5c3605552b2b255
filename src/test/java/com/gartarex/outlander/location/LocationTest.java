package com.gartarex.outlander.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartarex.outlander.AppTest;
import com.gartarex.outlander.Person;
import com.gartarex.outlander.R;
import com.gartarex.outlander.session.Session;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's "refresh location" gets a GPS fix through AMap location, names it with the
 * geocoder and uploads it. The phone's GPS is Robolectric's location manager, which gives the fix
 * again on each turn; the garbage collector runs while the app waits for it, as it may on a phone.
 */
public class LocationTest extends AppTest {

    private ShadowLocationManager gps() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return shadowOf(lm);
    }

    /** Taps "refresh location" and waits for its toast, the GPS giving the fix (if any) meanwhile. */
    private String refresh(Location fix) {
        int toasts = ShadowToast.shownToastCount();
        phone.click(R.id.ll_home_location);
        System.gc();
        phone.waitFor(() -> {
            if (fix != null) {
                fix.setTime(System.currentTimeMillis());
                gps().simulateLocation(fix);
            }
            return ShadowToast.shownToastCount() > toasts;
        }, 20000);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        return fix;
    }

    /**
     * With no fix the refresh fails and stores nothing; with one it is named, stored and uploaded:
     * a girl nearby who searches then finds me. (One test: AMap keeps its last fix for the next.)
     */
    @Test
    public void refreshLocation() {
        Person me = Person.register("定位", 1, 0);
        signIn(me);
        gps();
        assertEquals("定位失败，请开启定位服务", refresh(null));
        assertNull(Session.getSession().getLocationEntityJson());

        assertEquals("定位获取成功:", refresh(fix(30.55 + Math.random() * 0.1, 114.2 + Math.random() * 0.1)));
        JSONObject stored = JSON.parseObject(Session.getSession().getLocationEntityJson());
        assertEquals("武汉市", stored.getString("city"));
        assertEquals("江汉区", stored.getString("region"));
        assertEquals(" 湖北省 武汉市 江汉区", Session.getSession().getLocationDescription());
        Person near = Person.register("近邻", 0, 1);
        near.at(stored.getDoubleValue("latitude"), stored.getDoubleValue("longitude"));
        near.api("matchByPoi", "token", near.token);
        phone.click(R.id.tv_main_tab_discover);
        assertTrue(phone.waitFor(() -> phone.text().contains("近邻"), 10000));
    }
}
