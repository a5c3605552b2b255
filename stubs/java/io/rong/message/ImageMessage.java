/*
 * Stands in for the RongCloud IM SDK (not served by any registry): the built-in image message,
 * object name RC:ImgMsg, JSON {"content": thumbnail in base64, "imageUri": remote url, "extra",
 * "user"}. A decoded thumbnail is written to the app's cache and answered as getThumUri().
 */
package io.rong.message;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ImageMessage extends MessageContent {
    private Uri thumUri;
    private Uri localUri;
    private Uri remoteUri;
    private String extra;

    private ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            thumUri = MediaFiles.saveBase64(json.optString("content"), ".jpg");
            String imageUri = json.optString("imageUri");
            remoteUri = TextUtils.isEmpty(imageUri) ? null : Uri.parse(imageUri);
            extra = json.optString("extra", null);
            if (json.has("user")) {
                setUserInfo(parseJsonToUserInfo(json.getJSONObject("user")));
            }
        } catch (JSONException e) {
            Log.e("ImageMessage", "decode", e);
        }
    }

    /** An image to send: thumUri and localUri are local files; the remote uri comes on upload. */
    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        ImageMessage message = new ImageMessage();
        message.thumUri = thumUri;
        message.localUri = localUri;
        return message;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("content", MediaFiles.readBase64(thumUri));
            json.putOpt("imageUri", remoteUri == null ? null : remoteUri.toString());
            json.putOpt("extra", extra);
            json.putOpt("user", getJSONUserInfo());
        } catch (JSONException e) {
            Log.e("ImageMessage", "encode", e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
