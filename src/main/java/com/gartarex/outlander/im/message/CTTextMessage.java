package com.gartarex.outlander.im.message;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;

/**
 * Chat text. The content is the JSON the input bar builds, {"type":1,"content":{"text":"…"}}; a
 * bare {"text":"…"} is read too. It is not an io.rong TextMessage, which the app takes for a
 * greeting.
 */
@MessageTag(value = "CT:TxtMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class CTTextMessage extends CustomMessageContent {

    private static final String KEY_CONTENT = "content";

    private String content;

    private CTTextMessage() {
    }

    /**
     * Decodes the bytes of encode().
     */
    public CTTextMessage(byte[] data) {
        JSONObject json = decodeCommon(data);
        content = json.optString(KEY_CONTENT, null);
    }

    public static CTTextMessage obtain(String content) {
        CTTextMessage message = new CTTextMessage();
        message.content = content;
        return message;
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        JSONObject json = encodeCommon();
        try {
            json.put(KEY_CONTENT, content);
        } catch (JSONException ignored) {
        }
        return toBytes(json);
    }

    /**
     * The text inside the content JSON; content that is not such JSON is returned as it is.
     */
    @Override
    public String MessageContent2String() {
        if (content == null) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(content);
            JSONObject inner = json.optJSONObject(KEY_CONTENT);
            return (inner != null ? inner : json).optString("text", "");
        } catch (JSONException e) {
            return content;
        }
    }
}
