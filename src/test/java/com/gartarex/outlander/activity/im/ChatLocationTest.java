/*
 * Checks that the user can send a location: a friend texts the user so that a conversation exists,
 * the user opens it, picks a place from the map picker and sends it. GPS fixes are fed through
 * Robolectric's shadow location manager. The test then reads the friend's relay queue and expects
 * exactly one location message whose coordinates and names match what the picker showed, plus a
 * map image that can be fetched.
 */
package com.gartarex.outlander.activity.im;

import static com.gartarex.outlander.Person.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.LocationActivity;
import com.gartarex.outlander.im.message.CTLocationMessage;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sending my place from the map picker; the phone's GPS is Robolectric's location manager. */
public class ChatLocationTest extends ChatCase {

    @Test
    public void sendsMyLocationFromThePicker() throws Exception {
        friends();
        // openChat() waits for the friend's row in the chat tab, and this message is what creates
        // that row.
        ta.send(me.imId, "CT:TxtMsg", text("你在哪"));
        signIn(me);
        ChatActivity chat = openChat();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider must be enabled, or simulated fixes are not delivered.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.58);
        fix.setLongitude(114.27);
        fix.setAccuracy(10);

        phone.click(R.id.btn_more);
        // AMap's first request may end before the GPS gives its first fix (a failure toast): then
        // the place is asked for again, as a user would tap it again.
        for (int attempt = 0; attempt < 3 && !(phone.top() instanceof LocationActivity); attempt++) {
            int toasts = ShadowToast.shownToastCount();
            phone.clickText("位置");
            phone.waitFor(() -> {
                // Every step of the wait re-stamps and re-sends the fix, so a fresh location is
                // there whenever the picker asks. The wait ends when the picker appears or a new
                // toast shows a failed attempt.
                fix.setTime(System.currentTimeMillis());
                shadowOf(lm).simulateLocation(fix);
                return phone.top() instanceof LocationActivity || ShadowToast.shownToastCount() > toasts;
            }, 20000);
        }
        assertTrue("no picker", phone.top() instanceof LocationActivity);
        LocationActivity picker = (LocationActivity) phone.top();
        phone.settle();
        String position = ((TextView) picker.findViewById(R.id.location_name)).getText().toString();
        String address = ((TextView) picker.findViewById(R.id.location_address)).getText().toString();
        phone.click(R.id.location_send);
        phone.screen(ChatActivity.class);

        List<JSONObject> got = received(ta, "CT:LBSMsg");
        assertEquals(1, got.size());
        // The relayed content is itself a JSON string and needs a second parse.
        JSONObject place = JSON.parseObject(got.get(0).getString("content"));
        // A tolerance of 0.01 degrees allows for rounding of the sent coordinates.
        assertEquals(30.58, place.getDoubleValue("latitude"), 0.01);
        assertEquals(114.27, place.getDoubleValue("longitude"), 0.01);
        assertEquals(position, place.getString("position"));
        assertEquals(address, place.getString("address"));
        BufferedImage map = ImageIO.read(new URL(place.getString("imageUrl")));
        assertTrue(map.getWidth() > 0);
        // The two messages are the friend's text and the user's location, with the location
        // second.
        assertTrue(phone.waitFor(() -> shown(chat).size() == 2, 5000));
        assertTrue(shown(chat).get(1).getContent() instanceof CTLocationMessage);
    }
}
