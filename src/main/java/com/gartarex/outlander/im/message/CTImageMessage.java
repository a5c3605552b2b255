package com.gartarex.outlander.im.message;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;

/**
 * Chat image. The picture itself is uploaded apart under its file name; the message carries that
 * name, the address it is served at and the thumbnail size.
 */
@MessageTag(value = "CT:ImgMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class CTImageMessage extends CustomMessageContent {

    private String filename;
    private String imageUrl;

    private CTImageMessage() {
    }

    /**
     * Decodes the bytes of encode().
     */
    public CTImageMessage(byte[] data) {
        JSONObject json = decodeCommon(data);
        filename = json.optString("filename", null);
        imageUrl = json.optString("imageUrl", null);
        decodeThumbnail(json);
    }

    public static CTImageMessage obtain(String filename, String imageUrl) {
        CTImageMessage message = new CTImageMessage();
        message.filename = filename;
        message.imageUrl = imageUrl;
        return message;
    }

    public String getFilename() {
        return filename;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public byte[] encode() {
        JSONObject json = encodeCommon();
        try {
            json.put("filename", filename);
            json.put("imageUrl", imageUrl);
        } catch (JSONException ignored) {
        }
        encodeThumbnail(json);
        return toBytes(json);
    }

    @Override
    public String MessageContent2String() {
        return "[图片]";
    }
}
