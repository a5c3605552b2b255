/*
 * Stands in for the RongCloud IM SDK (not served by any registry): the built-in location
 * message, object name RC:LBSMsg, JSON {"content": map thumbnail in base64, "latitude",
 * "longitude", "poi", "extra", "user"}. The app only tells it apart (instanceof), so it keeps
 * its fields to encode them again.
 */
package io.rong.message;

import android.util.Log;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:LBSMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class LocationMessage extends MessageContent {
    private String thumbnail;
    private double latitude;
    private double longitude;
    private String poi;
    private String extra;

    public LocationMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            thumbnail = json.optString("content", null);
            latitude = json.optDouble("latitude", 0);
            longitude = json.optDouble("longitude", 0);
            poi = json.optString("poi", null);
            extra = json.optString("extra", null);
            if (json.has("user")) {
                setUserInfo(parseJsonToUserInfo(json.getJSONObject("user")));
            }
        } catch (JSONException e) {
            Log.e("LocationMessage", "decode", e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("content", thumbnail);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.putOpt("poi", poi);
            json.putOpt("extra", extra);
            json.putOpt("user", getJSONUserInfo());
        } catch (JSONException e) {
            Log.e("LocationMessage", "encode", e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
