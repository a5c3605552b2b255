/*
 * Checks the chat's message contents against their wire bytes and against the code that uses them.
 * Each custom type is encoded and rebuilt through its byte-array constructor, and each sent type
 * is copied for resending. Conversations become friend rows that feed the adapter, and emoji text
 * becomes image spans. The helpers roundTrip, withoutExtra and conversation build the inputs, and
 * the assertions fix the summaries, span offsets and field values that the app's code must keep.
 * The conversation test inserts its friend through IMManager's shared instance before it builds
 * rows, and its name and count assertions depend on that friend.
 */
package com.gartarex.outlander.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.widget.TextView;

import com.gartarex.outlander.AppTest;
import com.gartarex.outlander.adapter.MessageAdapter;
import com.gartarex.outlander.entity.FriendInfoEntity;
import com.gartarex.outlander.im.input.emoji.EmojiconHandler;
import com.gartarex.outlander.im.message.CTImageMessage;
import com.gartarex.outlander.im.message.CTLocationMessage;
import com.gartarex.outlander.im.message.CTTextMessage;
import com.gartarex.outlander.im.message.CustomMessageContent;
import com.gartarex.outlander.im.utils.MessageCommonUtils;
import com.gartarex.outlander.widget.CenterImageSpan;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.VoiceMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the chat rests on: its message types on the wire, resending, the conversation rows, emoji. */
public class MessageTypesTest extends AppTest {

    /**
     * A text body in the app's wire form: an outer object with a type, whose content object holds
     * the text. The assertions expect MessageContent2String to return only the inner text, emoji
     * included.
     */
    private static final String HI = "{\"type\":1,\"content\":{\"text\":\"hi 😃\"}}";

    /**
     * Sets a sender and a JSON extra, encodes the content, then builds a fresh instance through
     * the type's public byte[] constructor, found by reflection. Each type passed here must
     * declare that constructor. The cast means a MessageContent that is not a CustomMessageContent
     * fails with ClassCastException.
     */
    private static <T extends MessageContent> T roundTrip(T content, Class<T> type) throws Exception {
        content.setUserInfo(new UserInfo("tok", "阿甲", Uri.parse("http://img/a.jpg")));
        ((CustomMessageContent) content).setExtra("{\"appSenderId\":\"tok\",\"appTargetId\":\"u2\"}");
        return type.getConstructor(byte[].class).newInstance((Object) content.encode());
    }

    /** Each of the app's types comes back from its wire bytes whole, with its sender and extra; bad bytes give an empty one. */
    @Test
    public void appTypesSurviveEncodeAndDecode() throws Exception {
        CTTextMessage text = roundTrip(CTTextMessage.obtain(HI), CTTextMessage.class);
        // The content string survives unchanged, and the summary below is taken from inside it.
        assertEquals(HI, text.getContent());
        assertEquals("hi 😃", text.MessageContent2String());
        assertEquals("阿甲", text.getUserInfo().getName());
        assertEquals("http://img/a.jpg", text.getUserInfo().getPortraitUri().toString());
        assertEquals("u2", new JSONObject(text.getExtra()).getString("appTargetId"));
        // Content that is not JSON comes back as itself, and JSON with only a text field, with no
        // type wrapper, still yields its text.
        assertEquals("plain", CTTextMessage.obtain("plain").MessageContent2String());
        assertEquals("bare", CTTextMessage.obtain("{\"text\":\"bare\"}").MessageContent2String());

        CTImageMessage image = CTImageMessage.obtain("ab.jpg", "http://img/ab.jpg");
        // The thumbnail size is set before the round trip, so the encoded form must carry it. It
        // is read back as a float with zero tolerance.
        image.setThumbnailWidth(180);
        image.setThumbnailHeight(120);
        image = roundTrip(image, CTImageMessage.class);
        assertEquals("ab.jpg", image.getFilename());
        assertEquals("http://img/ab.jpg", image.getImageUrl());
        assertEquals(180f, image.getThumbnailWidth(), 0);
        assertEquals(120f, image.getThumbnailHeight(), 0);
        // An image's summary is a fixed label, not its file name.
        assertEquals("[图片]", image.MessageContent2String());

        CTLocationMessage place = roundTrip(CTLocationMessage.obtain("m.jpg", "http://img/m.jpg", 30.58, 114.27,
                "湖北省武汉市", "江汉路"), CTLocationMessage.class);
        // A delta of 0 means the coordinates must come back with no loss of precision.
        assertEquals(30.58, place.getLatitude(), 0);
        assertEquals(114.27, place.getLongitude(), 0);
        assertEquals("湖北省武汉市", place.getAddress());
        assertEquals("江汉路", place.getPosition());
        assertEquals("http://img/m.jpg", place.getImageUrl());

        // Bytes that are not JSON do not throw from the constructor. The object is built with null
        // content and no sender.
        CTTextMessage broken = new CTTextMessage("not json".getBytes(StandardCharsets.UTF_8));
        assertNull(broken.getContent());
        assertNull(broken.getUserInfo());
    }

    /** A resend copies each chat type's content (the copy is a new object) and keeps where it goes. */
    @Test
    public void resendCopiesEachType() {
        // VoiceMessage is not a CustomMessageContent, so it is checked without any extra.
        List<MessageContent> sent = Arrays.asList(CTTextMessage.obtain(HI),
                CTImageMessage.obtain("ab.jpg", "http://img/ab.jpg"),
                CTLocationMessage.obtain("m.jpg", "http://img/m.jpg", 1.5, 2.5, "addr", "pos"),
                VoiceMessage.obtain(Uri.parse("file:///v.amr"), 3));
        for (MessageContent content : sent) {
            Message failed = Message.obtain("u2", Conversation.ConversationType.PRIVATE, content);
            failed.setMessageDirection(Message.MessageDirection.SEND);
            // The sender is set on the content after the message is built, and the copy must still
            // carry it.
            content.setUserInfo(new UserInfo("tok", "阿甲", null));
            Message copy = MessageCommonUtils.copyMessage(failed);
            assertTrue(content.getClass() + " not copied", copy.getContent() != null && copy.getContent() != content);
            assertEquals(content.getClass(), copy.getContent().getClass());
            assertEquals("u2", copy.getTargetId());
            assertEquals(Message.MessageDirection.SEND, copy.getMessageDirection());
            assertEquals("阿甲", copy.getContent().getUserInfo().getName());
            // Extras are cleared on both sides before the encodings are compared, so the
            // comparison ignores the extra.
            assertArrayEquals(withoutExtra(content), withoutExtra(copy.getContent()));
        }
    }

    /**
     * Changes the caller's object: a custom content loses its extra for good before it is encoded.
     */
    private static byte[] withoutExtra(MessageContent content) {
        if (content instanceof CustomMessageContent) {
            ((CustomMessageContent) content).setExtra(null);
        }
        return content.encode();
    }

    /**
     * A conversation row is a friend's: its name, unread count and a summary of the last message;
     * strangers' conversations are left out, and no conversation at all empties the list.
     */
    @Test
    public void conversationRowsAreFriendsWithUnreadAndSummary() {
        FriendInfoEntity friend = new FriendInfoEntity();
        // The token matches the target id "u2" of the first four conversations, which is how those
        // rows get this friend's name.
        friend.setRongCloudToken("u2");
        friend.setName("阿乙");
        IMManager.shareInstance().insertConversation(friend);
        List<Conversation> list = new ArrayList<>();
        // Expected summaries by index, one for each type in last below.
        String[] summaries = {"hi 😃", "[图片]", "[位置]", "[语音]"};
        MessageContent[] last = {CTTextMessage.obtain(HI), CTImageMessage.obtain("a", "b"),
                CTLocationMessage.obtain("a", "b", 0, 0, "", ""), VoiceMessage.obtain(null, 1)};
        for (int i = 0; i < last.length; i++) {
            // Unread counts run 1 to 4, so each row can be matched to its conversation by
            // position. This relies on rows keeping the input order.
            list.add(conversation("u2", last[i], i + 1));
        }
        // No inserted friend has target "u9". This fifth conversation must give no row, leaving 4
        // rows rather than 5.
        list.add(conversation("u9", CTTextMessage.obtain(HI), 5));
        List<FriendInfoEntity> rows = FriendInfoEntity.obtainConversation(list);
        assertEquals(4, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            assertEquals("阿乙", rows.get(i).getName());
            assertEquals(summaries[i], rows.get(i).getLastChatMessage());
            assertEquals(i + 1, rows.get(i).getUnreadMessageCount());
        }

        MessageAdapter adapter = new MessageAdapter(RuntimeEnvironment.getApplication(), 102);
        adapter.setDatas(rows);
        assertEquals(4, adapter.getItemCount());
        // An empty conversation list yields no rows, and after setDatas the adapter shows none.
        adapter.setDatas(FriendInfoEntity.obtainConversation(Collections.emptyList()));
        assertEquals(0, adapter.getItemCount());
    }

    /**
     * Only the target, the latest message and the unread count are set; the rest keeps the
     * defaults.
     */
    private static Conversation conversation(String target, MessageContent last, int unread) {
        Conversation c = new Conversation();
        c.setTargetId(target);
        c.setLatestMessage(last);
        c.setUnreadMessageCount(unread);
        return c;
    }

    /**
     * Emoji tokens of other clients (#[face/png/f_static_NNN.png]#) are drawn with the app's face
     * drawables over the whole token; Unicode emoji typed in the app get the app's emoji images.
     */
    @Test
    public void emojiTextBecomesImageSpans() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // Each token is 29 characters long. The first spans 1 to 30, "b" sits at 30, and the
        // second spans 31 to the end at 60.
        String text = "a#[face/png/f_static_001.png]#b#[face/png/f_static_012.png]#";
        SpannableStringBuilder spans = MessageCommonUtils.getSpannableStringBuilder(text, view);
        CenterImageSpan[] faces = spans.getSpans(0, spans.length(), CenterImageSpan.class);
        assertEquals(2, faces.length);
        assertEquals(1, spans.getSpanStart(faces[0]));
        // The span covers the whole token, so none of its characters show as text.
        assertEquals(30, spans.getSpanEnd(faces[0]));
        assertEquals(31, spans.getSpanStart(faces[1]));
        assertEquals(text.length(), spans.getSpanEnd(faces[1]));
        // The expected color is the resource looked up by the token's own name, "f_static_001".
        // The test expects a ColorDrawable here, so equal colors show the token picked its
        // matching resource.
        int face1 = RuntimeEnvironment.getApplication().getResources().getColor(
                RuntimeEnvironment.getApplication().getResources().getIdentifier("f_static_001", "drawable",
                        RuntimeEnvironment.getApplication().getPackageName()));
        assertEquals(face1, ((ColorDrawable) faces[0].getDrawable()).getColor());
        // A token naming a face with no drawable gets no span; 18 is that token's full length.
        assertEquals(0, MessageCommonUtils.getSpannableStringBuilder("#[face/png/x.png]#", view)
                .getSpans(0, 18, CenterImageSpan.class).length);

        // "好" is at 0. 😃 is a surrogate pair at 1 and 2, so its span is 1 to 3. "了" is at 3, and 👍
        // starts at 4.
        SpannableString typed = new SpannableString("好😃了👍");
        EmojiconHandler.addEmojis(RuntimeEnvironment.getApplication(), typed, 30, DynamicDrawableSpan.ALIGN_BOTTOM, 30, false);
        DynamicDrawableSpan[] emoji = typed.getSpans(0, typed.length(), DynamicDrawableSpan.class);
        assertEquals(2, emoji.length);
        assertEquals(1, typed.getSpanStart(emoji[0]));
        assertEquals(3, typed.getSpanEnd(emoji[0]));
        assertEquals(4, typed.getSpanStart(emoji[1]));
    }
}
