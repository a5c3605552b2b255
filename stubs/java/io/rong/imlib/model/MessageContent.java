/*
 * Stands in for the RongCloud IM SDK (not served by any registry): the base of every message
 * content. A subclass carries @MessageTag, encodes itself to JSON bytes in encode() and decodes
 * in a (byte[]) constructor; the sender's user info rides in the JSON under "user".
 */
package io.rong.imlib.model;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageContent {
    private UserInfo userInfo;

    public MessageContent() {
    }

    /** The content as UTF-8 JSON bytes, as sent through the relay and stored. */
    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** {"id","name","portrait"} of the user info, or null without one. */
    public JSONObject getJSONUserInfo() {
        if (userInfo == null || userInfo.getUserId() == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("id", userInfo.getUserId());
            json.putOpt("name", userInfo.getName());
            if (userInfo.getPortraitUri() != null) {
                json.put("portrait", userInfo.getPortraitUri().toString());
            }
        } catch (JSONException e) {
            Log.e("MessageContent", "getJSONUserInfo", e);
        }
        return json;
    }

    /** The user info from a "user" JSON object as getJSONUserInfo writes it. */
    public UserInfo parseJsonToUserInfo(JSONObject json) {
        String portrait = json.optString("portrait");
        return new UserInfo(json.optString("id"), json.optString("name"),
                TextUtils.isEmpty(portrait) ? null : Uri.parse(portrait));
    }
}
