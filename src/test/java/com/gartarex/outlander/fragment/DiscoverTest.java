/*
 * Tests the Discover tab, which lists people who greeted me, against the shared server. me()
 * registers and signs in a boy looking for girls at this instance's random spot. greeter()
 * registers a girl about 0.001 degrees north of it whose position match greets me. rows() flattens
 * the visible rows into text, shows() waits for that text, tapRow() clicks inside a row, and got()
 * searches a person's polled IM messages.
 */
package com.gartarex.outlander.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartarex.outlander.AppTest;
import com.gartarex.outlander.Person;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.FriendPageActivity;
import com.gartarex.outlander.activity.MainActivity;
import com.gartarex.outlander.activity.im.ChatActivity;
import com.gartarex.outlander.im.IMManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Discover: greetings arrive, a greeter's profile, accepting one and chatting, dislike and
 * delete, and what goes into the list. A friend accepted here shows on the
 * friends page when it is first opened. Greeters match me on the shared server at a spot of this
 * test's own.
 */
public class DiscoverTest extends AppTest {
    /**
     * The latitude is drawn from 20 to 40 and the longitude from 90 to 120, once per test
     * instance, so greeters registered by other tests are normally too far away to match.
     */
    private final double lat = 20 + Math.random() * 20;
    private final double lng = 90 + Math.random() * 30;

    /** I (a boy looking for girls) sign in where a location refresh left me, and open Discover. */
    private Person me() {
        // Sex 1 with likeSex 0 is the mirror of greeter()'s 0 and 1, so every greeter matches me.
        Person me = Person.register("发现者", 1, 0);
        me.at(lat, lng);
        signIn(me);
        phone.settle();
        phone.click(R.id.tv_main_tab_discover);
        return me;
    }

    /** A girl nearby who finds me by position: her greeting is her sayHi. */
    private Person greeter(String name) {
        Person p = Person.register(name, 0, 1);
        p.at(lat + 0.001, lng);
        // The greeting is sent as a side effect of matchByPoi; Discover then receives it over IM.
        p.api("matchByPoi", "token", p.token);
        return p;
    }

    private RecyclerView list() {
        return phone.top().findViewById(R.id.rv_discover_listView);
    }

    /** The shown rows as "name|greeting|place|button or status". */
    private String rows() {
        StringBuilder sb = new StringBuilder();
        // Only the views the RecyclerView has laid out are read, so rows scrolled off screen are
        // not part of the text.
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            View add = row.findViewById(R.id.tv_add_friend);
            sb.append(text(row, R.id.tv_nick_name)).append('|').append(text(row, R.id.txt_content)).append('|')
                    .append(text(row, R.id.tv_location)).append('|')
                    .append(add.getVisibility() == View.VISIBLE ? text(row, R.id.tv_add_friend) : text(row, R.id.tv_add_status))
                    .append('\n');
        }
        return sb.toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private boolean shows(String rows) {
        // Exact equality is required, so a row in the wrong order or an extra row keeps the wait
        // going until the 10-second limit, and the result is false.
        return phone.waitFor(() -> rows.equals(rows()), 10000);
    }

    private void tapRow(int index, int id) {
        list().getChildAt(index).findViewById(id).performClick();
        // step() runs the pending main-thread work triggered by the click before the caller checks
        // the next screen.
        phone.step();
    }

    private static boolean got(Person p, String objectName, String text) {
        JSONArray messages = p.poll();
        for (int i = 0; i < messages.size(); i++) {
            JSONObject m = messages.getJSONObject(i);
            // A message counts only when both its IM object name and part of its content match;
            // for example, the acceptance notice is expected as "RC:TxtMsg" and a chat line as
            // "CT:TxtMsg".
            if (m.getString("objectName").equals(objectName) && m.getString("content").contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void greeterProfile() {
        me();
        greeter("小兰");
        shows("小兰|hi from 小兰|三里屯|同意\n");
        tapRow(0, R.id.layout_content);
        phone.screen(FriendPageActivity.class);
        assertTrue(phone.waitFor(() -> phone.text().contains("小兰"), 5000));
        // The expected text is written as the profile's texts joined by " | ", with the greeting
        // shown as the signature entry.
        assertTrue(phone.text(), phone.text().contains("TA跟你打了个招呼 | 签名 | hi from 小兰"));
        assertTrue(phone.text(), phone.text().contains("170cm"));
        assertTrue(phone.text(), phone.text().endsWith("不感兴趣 | 加为好友 |"));
    }

    @Test
    public void acceptGreetingThenChat() {
        Person me = me();
        Person her = greeter("小红");
        shows("小红|hi from 小红|三里屯|同意\n");
        tapRow(0, R.id.tv_add_friend);
        ChatActivity chat = phone.screen(ChatActivity.class);
        assertEquals("小红", ((TextView) chat.findViewById(R.id.tv_chat_user_name)).getText().toString());
        // Accepting sends the greeter an IM text saying the friend request was accepted, before
        // anything is typed in the chat.
        assertTrue(got(her, "RC:TxtMsg", "已同意加为好友"));
        phone.type(R.id.et_content, "你好小红");
        phone.click(R.id.btn_send);
        assertTrue(got(her, "CT:TxtMsg", "你好小红"));
        phone.back();
        phone.screen(MainActivity.class);
        // After returning from the chat, the same row stays in the list but its status changes to
        // added.
        assertTrue(rows(), shows("小红|hi from 小红|三里屯|已添加\n"));
        phone.click(R.id.tv_main_tab_chat);  // the friends page is first made now, after the accept
        phone.click(R.id.tv_fm_chat_friend_list);
        ListView friends = phone.top().findViewById(R.id.friend_list);
        assertTrue(phone.waitFor(() -> friends.getChildCount() == 1, 10000));
        assertEquals("小红", text(friends.getChildAt(0), R.id.tv_nick_name));
    }

    @Test
    public void dislikeAndDelete() {
        me();
        greeter("小蓝");
        shows("小蓝|hi from 小蓝|三里屯|同意\n");
        greeter("小绿");
        shows("小蓝|hi from 小蓝|三里屯|同意\n小绿|hi from 小绿|三里屯|同意\n");
        greeter("小黄");
        shows("小蓝|hi from 小蓝|三里屯|同意\n小绿|hi from 小绿|三里屯|同意\n小黄|hi from 小黄|三里屯|同意\n");
        tapRow(0, R.id.layout_content);
        phone.screen(FriendPageActivity.class);
        phone.click(R.id.tv_friend_hate);
        phone.screen(MainActivity.class);
        // Disliking from the profile keeps the row but changes its status to ignored.
        assertTrue(rows(), shows("小蓝|hi from 小蓝|三里屯|已忽略\n小绿|hi from 小绿|三里屯|同意\n小黄|hi from 小黄|三里屯|同意\n"));
        tapRow(0, R.id.btn_delete);
        assertTrue(rows(), shows("小绿|hi from 小绿|三里屯|同意\n小黄|hi from 小黄|三里屯|同意\n"));
        tapRow(0, R.id.layout_content);  // rows below a deleted one are moved, not bound again
        phone.screen(FriendPageActivity.class);
        assertTrue(phone.text(), phone.waitFor(() -> phone.text().contains("小绿"), 5000));
        phone.back();
        phone.screen(MainActivity.class);
        tapRow(0, R.id.btn_delete);
        assertTrue(rows(), shows("小黄|hi from 小黄|三里屯|同意\n"));
        // Deleting also removes the person from the IM manager's stored Discover friends, so only
        // the last greeter is left there.
        assertEquals("小黄", IMManager.shareInstance().findAllDiscoverFriend().get(0).getName());
        assertEquals(1, IMManager.shareInstance().findAllDiscoverFriend().size());
    }

    /** Scrolling while an accept is on its way binds the tapped row's holder to someone else. */
    @Test
    public void acceptThenScroll() {
        me();
        for (int i = 0; i < 10; i++) {
            greeter("女孩" + i);
        }
        // Waits up to 20 seconds for all ten greetings to reach the adapter and for at least one
        // row to be laid out.
        assertTrue(phone.waitFor(() -> list().getAdapter().getItemCount() == 10 && list().getChildCount() > 0, 20000));
        String first = text(list().getChildAt(0), R.id.tv_nick_name);
        list().getChildAt(0).findViewById(R.id.tv_add_friend).performClick();
        for (int i = 0; i < 10; i++) {
            // Scrolls ten row heights in total, so the accepted row's holder is recycled before
            // the accept returns. The chat must still open for the name that was tapped.
            list().scrollBy(0, list().getChildAt(0).getHeight());
        }
        ChatActivity chat = phone.screen(ChatActivity.class);
        assertEquals(first, ((TextView) chat.findViewById(R.id.tv_chat_user_name)).getText().toString());
    }

    /**
     * Builds an IM text body with content and extra fields; the extra field is what Discover reads
     * to find the greeter.
     */
    private static JSONObject text(String content, String extra) {
        JSONObject json = new JSONObject();
        json.put("content", content);
        json.put("extra", extra);
        return json;
    }

    /** Only greetings that carry their greeter go in, one row per greeter, the latest greeting shown. */
    @Test
    public void whatGoesIntoDiscover() {
        Person me = me();
        // My outfit is uploaded so that the later matchByDressedIn call from the greeter finds me.
        me.api("uploadDressedInInfo", "token", me.token, "dressedInJson", "{\"upperOuterGarment\":1}");
        Person other = Person.register("路人", 0, 1);
        // Three messages that must not create rows: a plain text, a greeting whose extra field is
        // not JSON, and a greeting whose extra field is an empty JSON object.
        other.send(me.imId, "RC:TxtMsg", text("你好", ""));
        other.send(me.imId, "RC:TxtMsg", text("路人跟你打了个招呼", "not json"));
        other.send(me.imId, "RC:TxtMsg", text("路人跟你打了个招呼", "{}"));
        Person her = greeter("小紫");
        assertTrue(rows(), shows("小紫|hi from 小紫|三里屯|同意\n"));
        her.api("matchByDressedIn", "token", her.token, "dressedInJson", "{\"upperOuterGarment\":1}", "sayHi", "又见面了");
        // A second greeting from the same person replaces the row's text instead of adding a
        // second row.
        assertTrue(rows(), shows("小紫|又见面了|三里屯|同意\n"));
    }
}
