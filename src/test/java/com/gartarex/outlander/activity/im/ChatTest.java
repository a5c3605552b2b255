/*
 * Exercises the text side of the chat end to end through the IM relay: the conversation list's
 * unread badge, emoji text, paging back through history, live receipt, failed sends and their
 * retry, the long-press popup, the menu to chat details, and the connection across a kick, a
 * restart and sign-out. Each test sets up the two accounts, has the friend send first where a
 * conversation is needed, signs in and drives the UI through the shared phone helper. It then
 * checks both the friend's received JSON and the chat's shown messages. Three private helpers
 * produce input that plain clicks cannot: the menu key, a long press with its popup, and
 * pull-to-refresh.
 */
package com.gartarex.outlander.activity.im;

import static com.gartarex.outlander.Person.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.MainActivity;
import com.gartarex.outlander.activity.SettingActivity;
import com.gartarex.outlander.activity.information.ChatDetailsActivity;
import com.gartarex.outlander.im.IMManager;

import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Chat between the app's user and a friend on another phone, through the IM relay. */
public class ChatTest extends ChatCase {
    /** The conversation list shows the friend's unread count; opening the chat clears it. */
    @Test
    public void conversationListShowsUnreadAndOpensChat() {
        friends();
        ta.send(me.imId, "CT:TxtMsg", text("在吗"));
        // Two unread texts: the badge should read "2" and the row should preview the later one.
        ta.send(me.imId, "CT:TxtMsg", text("出来玩"));
        signIn(me);
        phone.click(R.id.tv_main_tab_chat);
        // The row appears only once the conversation list has loaded from the relay, hence the
        // long wait.
        assertTrue(phone.waitFor(() -> row("阿乙") != null, 10000));
        View row = row("阿乙");
        TextView badge = row.findViewById(R.id.txt_unread_count);
        assertEquals("2", badge.getText().toString());
        assertEquals("出来玩", ((TextView) row.findViewById(R.id.txt_content)).getText().toString());

        ChatActivity chat = openChat();
        assertEquals("阿乙", ((TextView) chat.findViewById(R.id.tv_chat_user_name)).getText().toString());
        phone.back();
        phone.settle();
        // Once read, the badge is hidden (GONE) rather than showing 0.
        assertEquals(View.GONE, row("阿乙").findViewById(R.id.txt_unread_count).getVisibility());
    }

    /** Text with an emoji from the emoji keyboard reaches the friend and shows as sent. */
    @Test
    public void sendsTextWithEmoji() {
        friends();
        ta.send(me.imId, "CT:TxtMsg", text("在吗"));
        signIn(me);
        ChatActivity chat = openChat();
        type("你好");
        phone.click(R.id.btn_express);
        ofType(chat.getWindow().getDecorView(), View.class).stream()
                .filter(v -> "😃".contentEquals(String.valueOf(v.getContentDescription()))).findFirst().get().performClick();
        phone.click(R.id.btn_send);

        List<JSONObject> got = received(ta, "CT:TxtMsg");
        assertEquals(1, got.size());
        assertEquals("你好😃", textOf(got.get(0)));
        // The friend is told who sent it by the user's IM id.
        assertEquals(me.imId, JSON.parseObject(got.get(0).getString("content")).getJSONObject("user").getString("id"));
        // Two shown: the friend's opening text and the sent one.
        assertTrue(phone.waitFor(() -> shown(chat).size() == 2, 5000));
        assertTrue(phone.text().contains("你好😃"));
    }

    /** The chat opens on the newest page of its history; pulling down loads the older page. */
    @Test
    public void chatShowsHistoryAndPagesBack() throws Exception {
        friends();
        for (int i = 1; i <= 35; i++) {
            // Thirty-five texts, m1 to m35, all sent before the user signs in.
            ta.send(me.imId, "CT:TxtMsg", text("m" + i));
        }
        signIn(me);
        ChatActivity chat = openChat();
        // The first page holds the newest 30: 35 − 30 + 1 = 6, so it runs m6 to m35.
        assertTrue(phone.waitFor(() -> shown(chat).size() == 30, 5000));
        assertEquals("m6", textOf(shown(chat).get(0)));
        assertEquals("m35", textOf(shown(chat).get(29)));
        // Opening the chat marks all 35 as read in the IM client.
        assertEquals(0, IMManager.shareInstance().getUnreadMessageCount(Conversation.ConversationType.PRIVATE, ta.imId));

        pullDown(chat);
        // The older page adds the remaining five, m1 to m5, placing m6 at index 5.
        assertTrue(phone.waitFor(() -> shown(chat).size() == 35, 5000));
        assertEquals("m1", textOf(shown(chat).get(0)));
        assertEquals("m6", textOf(shown(chat).get(5)));
        // A second pull with nothing older leaves the count at 35.
        pullDown(chat);
        phone.settle();
        assertEquals(35, shown(chat).size());
    }

    /** What the friend sends while the chat is open shows at once, with its emoji drawn and the friend's picture. */
    @Test
    public void receivesMessagesLiveInOpenChat() {
        friends();
        // The friend's picture is set before any message is sent, so even the first message
        // carries it.
        ta.api("saveUserInfo", "token", ta.token, "userJson", "{\"picUrl\":\"ta.jpg\"}");
        ta.send(me.imId, "CT:TxtMsg", text("在吗"));
        signIn(me);
        ChatActivity chat = openChat();
        // The #[face/...]# token should be drawn as a single ImageSpan while the raw token stays
        // in the text.
        ta.send(me.imId, "CT:TxtMsg", text("笑#[face/png/f_static_001.png]#"));
        assertTrue(phone.waitFor(() -> shown(chat).size() == 2, 10000));
        phone.settle();
        assertEquals(Message.MessageDirection.RECEIVE, shown(chat).get(1).getMessageDirection());
        TextView bubble = (TextView) cell(chat, 1, R.id.cell_message_text);
        Spanned text = (Spanned) bubble.getText();
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
        assertTrue(text.toString().startsWith("笑#[face"));
        // This covers every shown message, including the one sent before the chat opened.
        for (Message received : shown(chat)) {
            assertTrue(String.valueOf(received.getContent().getUserInfo().getPortraitUri()).endsWith("/ta.jpg"));
        }
    }

    /** A text sent while kicked offline shows as failed; after a restart its retry mark sends it. */
    @Test
    public void failedSendShowsRetryAndResends() throws Exception {
        friends();
        ta.send(me.imId, "CT:TxtMsg", text("在吗"));
        signIn(me);
        ChatActivity chat = openChat();
        // Connecting with the user's own IM token from outside acts as a second client and kicks
        // the app offline.
        me.api("im/connect", "token", me.imToken);
        assertTrue(phone.waitFor(() -> IMManager.shareInstance().getConnectStatus()
                == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT, 10000));
        type("还在吗");
        phone.click(R.id.btn_send);
        assertTrue(phone.waitFor(() -> shown(chat).size() == 2, 5000));
        phone.settle();
        // The message sent while kicked shows with its fail mark.
        assertEquals(View.VISIBLE, cell(chat, 1, R.id.cell_user_fail).getVisibility());

        restartApp();
        phone.launch();
        phone.screen(MainActivity.class);
        assertTrue(phone.waitFor(IMManager::isConnected, 10000));
        ChatActivity again = openChat();
        // After the restart the failed message is still in the chat, loaded from history with its
        // mark.
        assertTrue(phone.waitFor(() -> shown(again).size() == 2, 5000));
        phone.settle();
        View mark = cell(again, 1, R.id.cell_user_fail);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // The retry sends the text again: the friend gets it and a new third message appears
        // without a fail mark, while the failed one stays at position 1.
        mark.performClick();
        List<JSONObject> got = received(ta, "CT:TxtMsg");
        assertEquals(1, got.size());
        assertEquals("还在吗", textOf(got.get(0)));
        assertTrue(phone.waitFor(() -> shown(again).size() == 3, 5000));
        phone.settle();
        assertEquals(View.GONE, cell(again, 2, R.id.cell_user_fail).getVisibility());
    }

    /** Long-press: copy a received text, delete it for good, retry a sent one. */
    @Test
    public void longPressCopiesDeletesAndRetries() {
        friends();
        ta.send(me.imId, "CT:TxtMsg", text("复制我"));
        signIn(me);
        ChatActivity chat = openChat();
        // Position 0 is the friend's received text.
        longPress(chat, 0, R.id.txt_copy);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("复制我", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        type("再来");
        phone.click(R.id.btn_send);
        assertEquals("再来", textOf(received(ta, "CT:TxtMsg").get(0)));
        assertTrue(phone.waitFor(() -> shown(chat).size() == 2, 5000));
        phone.settle();
        // Retrying a message that was already sent still sends it again: the friend gets "再来" a
        // second time and the chat gains a third message.
        longPress(chat, 1, R.id.txt_retry);
        assertEquals("再来", textOf(received(ta, "CT:TxtMsg").get(0)));
        assertTrue(phone.waitFor(() -> shown(chat).size() == 3, 5000));

        // Deleting the received text at position 0 leaves the two sent ones.
        longPress(chat, 0, R.id.txt_delete);
        assertEquals(2, shown(chat).size());
        phone.back();
        ChatActivity again = openChat();
        assertTrue(phone.waitFor(() -> shown(again).size() == 2, 5000));
        // Reopening shows the deletion kept, with a sent message now first.
        assertEquals(Message.MessageDirection.SEND, shown(again).get(0).getMessageDirection());
    }

    /** The chat's menu opens the chat details; clearing there empties the chat and the conversation list. */
    @Test
    public void chatMenuOpensDetails() {
        friends();
        ta.send(me.imId, "CT:TxtMsg", text("在吗"));
        signIn(me);
        ChatActivity chat = openChat();
        assertEquals(1, shown(chat).size());
        menu(chat, "聊天详情");
        ChatDetailsActivity details = phone.screen(ChatDetailsActivity.class);
        assertEquals("阿乙", ((TextView) details.findViewById(R.id.chat_details_name)).getText().toString());
        phone.click(R.id.chat_details_clear);
        ((AlertDialog) phone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle();
        phone.back();
        phone.screen(ChatActivity.class);
        // The chat screen left underneath is emptied as well, not only what the details screen
        // shows.
        assertEquals(0, shown(chat).size());
        phone.back();
        phone.screen(MainActivity.class);
        // The friend's row disappears from the conversation list once the chat is cleared.
        assertTrue(phone.waitFor(() -> row(ta.name) == null, 5000));
    }

    /** Connected after sign-in; another phone of the same user kicks the app offline; a restart reconnects; signing out disconnects. */
    @Test
    public void imConnectsIsKickedReconnectsAndDisconnects() throws Exception {
        friends();
        signIn(me);
        assertTrue(phone.waitFor(IMManager::isConnected, 10000));
        me.api("im/connect", "token", me.imToken);
        assertTrue(phone.waitFor(() -> IMManager.shareInstance().getConnectStatus()
                == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT, 10000));
        ta.send(me.imId, "CT:TxtMsg", text("你掉线了"));
        phone.click(R.id.tv_main_tab_chat);
        // waitFor answers false when its time runs out; while kicked, the friend's new message
        // never shows a row in 3 s.
        assertFalse(phone.waitFor(() -> row(ta.name) != null, 3000));

        restartApp();
        phone.launch();
        phone.screen(MainActivity.class);
        phone.click(R.id.tv_main_tab_chat);
        // After the restart the same row appears, with the message sent during the kick.
        assertTrue(phone.waitFor(() -> row(ta.name) != null, 10000));
        assertTrue(IMManager.isConnected());

        phone.click(R.id.iv_set_home);
        phone.screen(SettingActivity.class);
        phone.click(R.id.tv_setting_sign_out);
        phone.settle();
        // Sign-out leaves the IM client DISCONNECTED.
        assertEquals(ConnectionStatus.DISCONNECTED, IMManager.shareInstance().getConnectStatus());
    }

    /** Presses the menu key and picks the item of that title from the menu that opens. */
    private void menu(ChatActivity chat, String title) {
        View window = chat.getWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // Runs the posted work so the menu's popup window exists before it is searched.
        phone.step();
        List<View> lists = new ArrayList<>();
        // The menu opens in a window outside the activity's view tree, so ListViews are gathered
        // from every root the shadow window manager holds.
        ShadowWindowManagerImpl wm = Shadow.extract(chat.getSystemService(Context.WINDOW_SERVICE));
        for (View root : wm.getViews()) {
            lists.addAll(ofType(root, ListView.class));
        }
        for (View v : lists) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getCount(); i++) {
                // An item is matched by the string of its adapter item, compared with the title.
                if (title.equals(String.valueOf(list.getItemAtPosition(i)))) {
                    // Child index i matches position i only while the list is not scrolled past
                    // its first item.
                    list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                    phone.step();
                    return;
                }
            }
        }
        // No list held the title, so the menu did not offer it.
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Long-presses the bubble of the message at a position, a finger at the middle of the screen,
     * sees the popup centred there and taps an option of it.
     */
    private void longPress(ChatActivity chat, int position, int option) {
        View bubble = cell(chat, position, R.id.cell_user_bubble);
        // The finger goes to half the screen width at y 400, e.g. 540 on a 1080-pixel-wide screen.
        int x = chat.getResources().getDisplayMetrics().widthPixels / 2;
        long t = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 400, 0));
        // The cancel ends the gesture so no click fires, while the down has already given the
        // bubble the touch point.
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, x, 400, 0));
        // Calls the long press directly; the dispatched events above do not wait out the
        // long-press timeout.
        bubble.performLongClick();
        phone.step();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View options = popup.getContentView();
        // The popup's window x must equal the finger's x minus half the popup's width; a 300-pixel
        // popup under x 540 sits at 390.
        assertEquals(x - options.getWidth() / 2, ((WindowManager.LayoutParams) options.getRootView().getLayoutParams()).x);
        popup.getContentView().findViewById(option).performClick();
        phone.settle();
    }

    /** Scrolls the chat to its top and drags the list down, as a finger pulls to refresh. */
    private void pullDown(ChatActivity chat) throws Exception {
        RecyclerView list = chat.findViewById(R.id.listView);
        // Pull-to-refresh only starts when the list is at its top.
        list.scrollToPosition(0);
        phone.settle();
        View layout = chat.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        // Moves in 40-pixel steps from y 40 to y 800, each timed 40 ms later per step, before
        // lifting at 900 ms.
        for (int y = 40; y <= 800; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, 800, 0));
        // Robolectric draws no frames: the spinner's view animation is run to its end here, and
        // the view told it ended as its drawing parent would tell it (the layout then refreshes).
        for (View v : ofType(layout, View.class)) {
            Animation animation = v.getAnimation();
            if (animation != null) {
                long now = AnimationUtils.currentAnimationTimeMillis();
                animation.getTransformation(now, new Transformation());
                // The first call starts the animation at now; the second, 10 s later, lies past
                // its end, so it reports the animation finished.
                animation.getTransformation(now + 10000, new Transformation());
                // onAnimationEnd is protected in View, so it is reached by reflection.
                Method ended = View.class.getDeclaredMethod("onAnimationEnd");
                ended.setAccessible(true);
                ended.invoke(v);
            }
        }
        phone.settle();
    }
}
