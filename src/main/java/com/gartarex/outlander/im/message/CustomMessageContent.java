package com.gartarex.outlander.im.message;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

import io.rong.imlib.model.MessageContent;

/**
 * Base of the app's own chat messages. Each carries an "extra" JSON string (appSenderId,
 * appTargetId, chatType and the local send state, see MessageCommonUtils) and the sender's user
 * info; image and location messages also carry the size of their thumbnail.
 * <p>
 * On the wire every message is a UTF-8 JSON object: the subclass fields plus "extra" and "user".
 */
public abstract class CustomMessageContent extends MessageContent {

    private static final String KEY_EXTRA = "extra";
    private static final String KEY_USER = "user";
    private static final String KEY_THUMBNAIL_WIDTH = "thumbnailWidth";
    private static final String KEY_THUMBNAIL_HEIGHT = "thumbnailHeight";

    private String extra;
    private float thumbnailWidth;
    private float thumbnailHeight;

    protected CustomMessageContent() {
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public float getThumbnailWidth() {
        return thumbnailWidth;
    }

    public void setThumbnailWidth(float thumbnailWidth) {
        this.thumbnailWidth = thumbnailWidth;
    }

    public float getThumbnailHeight() {
        return thumbnailHeight;
    }

    public void setThumbnailHeight(float thumbnailHeight) {
        this.thumbnailHeight = thumbnailHeight;
    }

    /**
     * The summary text shown for this message, for example "[图片]".
     */
    public abstract String MessageContent2String();

    /**
     * A JSON object holding the extra and the sender's user info, for a subclass's encode().
     */
    protected JSONObject encodeCommon() {
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(extra)) {
                json.put(KEY_EXTRA, extra);
            }
            json.putOpt(KEY_USER, getJSONUserInfo());
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * Adds the thumbnail size to an encoded object.
     */
    protected void encodeThumbnail(JSONObject json) {
        try {
            json.put(KEY_THUMBNAIL_WIDTH, (double) thumbnailWidth);
            json.put(KEY_THUMBNAIL_HEIGHT, (double) thumbnailHeight);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Parses encoded bytes and takes the extra and user info from them. Bytes that are not a JSON
     * object give an empty object, so the subclass fields stay unset.
     */
    protected JSONObject decodeCommon(byte[] data) {
        JSONObject json = null;
        if (data != null) {
            try {
                json = new JSONObject(new String(data, "UTF-8"));
            } catch (JSONException | UnsupportedEncodingException ignored) {
            }
        }
        if (json == null) {
            return new JSONObject();
        }
        extra = json.optString(KEY_EXTRA, null);
        JSONObject user = json.optJSONObject(KEY_USER);
        if (user != null) {
            setUserInfo(parseJsonToUserInfo(user));
        }
        return json;
    }

    /**
     * Reads the thumbnail size of a decoded object; absent values give 0.
     */
    protected void decodeThumbnail(JSONObject json) {
        thumbnailWidth = (float) json.optDouble(KEY_THUMBNAIL_WIDTH, 0);
        thumbnailHeight = (float) json.optDouble(KEY_THUMBNAIL_HEIGHT, 0);
    }

    protected static byte[] toBytes(JSONObject json) {
        try {
            return json.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
