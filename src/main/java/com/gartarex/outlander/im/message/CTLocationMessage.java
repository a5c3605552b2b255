/*
 * Serializes a shared location to and from the chat wire format. encode starts from the common
 * JSON (extra and sender), adds the snapshot's file name and URL, the coordinates, address and
 * position, then the thumbnail size. The byte constructor reads the same keys back.
 */
package com.gartarex.outlander.im.message;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;

/**
 * Chat location: the picked place and a map snapshot, which is uploaded apart under its file name
 * like an image.
 */
@MessageTag(value = "CT:LBSMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class CTLocationMessage extends CustomMessageContent {

    private String filename;
    private String imageUrl;
    private double latitude;
    private double longitude;
    private String address;
    private String position;

    /**
     * Private, so outgoing messages are built through obtain and incoming ones through the byte
     * constructor.
     */
    private CTLocationMessage() {
    }

    /**
     * Decodes the bytes of encode().
     */
    public CTLocationMessage(byte[] data) {
        // decodeCommon parses the bytes and sets extra and user first. Bytes that are not a JSON
        // object give an empty object, so every field below takes its default.
        JSONObject json = decodeCommon(data);
        filename = json.optString("filename", null);
        imageUrl = json.optString("imageUrl", null);
        // Absent coordinates read as 0, so a message without them decodes to latitude 0, longitude
        // 0.
        latitude = json.optDouble("latitude", 0);
        longitude = json.optDouble("longitude", 0);
        address = json.optString("address", null);
        position = json.optString("position", null);
        decodeThumbnail(json);
    }

    public static CTLocationMessage obtain(String filename, String imageUrl, double latitude,
                                           double longitude, String address, String position) {
        CTLocationMessage message = new CTLocationMessage();
        message.filename = filename;
        message.imageUrl = imageUrl;
        message.latitude = latitude;
        message.longitude = longitude;
        message.address = address;
        message.position = position;
        return message;
    }

    public String getFilename() {
        return filename;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getPosition() {
        return position;
    }

    @Override
    public byte[] encode() {
        JSONObject json = encodeCommon();
        try {
            // A null string field is not written, since putting null removes the key; on decode it
            // comes back as null.
            json.put("filename", filename);
            json.put("imageUrl", imageUrl);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("address", address);
            json.put("position", position);
        } catch (JSONException ignored) {
        }
        encodeThumbnail(json);
        return toBytes(json);
    }

    @Override
    public String MessageContent2String() {
        return "[位置]";
    }
}
