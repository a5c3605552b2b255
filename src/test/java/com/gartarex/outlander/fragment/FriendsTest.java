/*
 * Tests the friends page: the list loaded from the server, the letter index bar and the search
 * box, a friend's profile leading to chat, and friends added while the page is open. befriend()
 * sets up friendships through the server API before or after sign-in, openFriends() opens the list
 * from the chat tab, and shown() and shows() read the visible names. The last test checks
 * PinYinUtil's initials directly.
 */
package com.gartarex.outlander.fragment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartarex.outlander.AppTest;
import com.gartarex.outlander.Person;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.FriendPageActivity;
import com.gartarex.outlander.activity.im.ChatActivity;
import com.gartarex.outlander.utils.PinYinUtil;
import com.pelvilix.widget.QuickIndexBar;

import org.junit.Test;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Friends: the list synced from the server, browsed by initial, a friend's profile and chat, and
 * being told of new friends by an accepted request or the IM command.
 */
public class FriendsTest extends AppTest {

    /** Makes each of them my friend on the server (as if I had accepted their greetings before). */
    private static void befriend(Person me, Person... others) {
        for (Person other : others) {
            // The server call is made with my token, so each friendship is created from my side.
            me.api("addFriend", "token", me.token, "friendId", String.valueOf(other.id));
        }
    }

    private void openFriends() {
        // settle() lets sign-in work finish before the chat tab is tapped.
        phone.settle();
        phone.click(R.id.tv_main_tab_chat);
        phone.click(R.id.tv_fm_chat_friend_list);
    }

    private ListView list() {
        return phone.top().findViewById(R.id.friend_list);
    }

    /** The names of the rows shown, from the top. */
    private List<String> shown() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            names.add(((TextView) list().getChildAt(i).findViewById(R.id.tv_nick_name)).getText().toString());
        }
        return names;
    }

    /**
     * Compares the whole ordered list of visible names; with no arguments it waits for an empty
     * list, and it gives up after 10 seconds.
     */
    private boolean shows(String... names) {
        List<String> wanted = java.util.Arrays.asList(names);
        return phone.waitFor(() -> wanted.equals(shown()), 10000);
    }

    @Test
    public void browseByInitial() {
        Person me = Person.register("我", 1, 0);
        for (String name : new String[]{"张伟", "Bob", "陈晨", "阿明", "9号", "白雪", "安娜", "丁丁", "艾米"}) {
            befriend(me, Person.register(name, 0, 1));
        }
        signIn(me);
        openFriends();
        assertTrue(shown().toString(), phone.waitFor(() -> list().getCount() == 9, 10000));
        // Names without a letter initial sort first under '#', so "9号" heads the list.
        assertEquals("9号", shown().get(0));

        QuickIndexBar bar = phone.top().findViewById(R.id.friend_list_quick_index);
        // The touch is placed two and a half of these computed cell heights down the bar, and the
        // list is expected to jump to the first B row.
        float cell = bar.getHeight() / 24f - 10;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, cell * 2.5f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, cell * 2.5f, 0));
        phone.step();
        assertEquals(4, list().getFirstVisiblePosition());  // B: [#] [A A A] [B ...

        phone.type(R.id.et_search_friend, "b");
        // Search matches the initial: "b" finds "Bob" and "白雪", whose first character is read as
        // "bai".
        assertTrue(shown().toString(), shows("Bob", "白雪"));
        phone.type(R.id.et_search_friend, "x");
        assertTrue(shown().toString(), shows());
        phone.type(R.id.et_search_friend, "");
        // Clearing the search restores all nine friends.
        assertTrue(phone.waitFor(() -> list().getCount() == 9, 5000));
    }

    @Test
    public void friendProfileThenChat() {
        Person me = Person.register("我", 1, 0);
        befriend(me, Person.register("Cici", 0, 1));
        signIn(me);
        openFriends();
        shows("Cici");
        View row = list().getChildAt(0);
        // performItemClick opens the friend's profile through the list's item click listener
        // rather than a click on the row view.
        list().performItemClick(row, 0, 0);
        phone.screen(FriendPageActivity.class);
        assertTrue(phone.waitFor(() -> phone.text().contains("Cici"), 5000));
        assertTrue(phone.text(), phone.text().endsWith("签名 | hi from Cici | 她的标签 | 发消息 |"));
        // Born 1995-05-05: a year older only once this year's birthday has come.
        int age = Period.between(LocalDate.of(1995, 5, 5), LocalDate.now()).getYears();
        assertEquals(age + "岁", ((TextView) phone.top().findViewById(R.id.tv_friend_age)).getText().toString());
        phone.click(R.id.tv_friend_send_msg);
        ChatActivity chat = phone.screen(ChatActivity.class);
        assertEquals("Cici", ((TextView) chat.findViewById(R.id.tv_chat_user_name)).getText().toString());
    }

    @Test
    public void toldRequestAccepted() {
        Person me = Person.register("我", 1, 0);
        Person her = Person.register("Dora", 0, 1);
        double lat = 20 + Math.random() * 20;
        me.at(lat, 100);
        her.at(lat, 100.001);
        // My position search greets her first, so her addFriend call below accepts an existing
        // greeting while my friends page is open.
        me.api("matchByPoi", "token", me.token);
        signIn(me);
        openFriends();
        her.api("addFriend", "token", her.token, "friendId", String.valueOf(me.id));
        assertTrue(shown().toString(), shows("Dora"));
    }

    @Test
    public void newFriendCommandReachesFriendList() {
        Person me = Person.register("我", 1, 0);
        Person her = Person.register("Eve", 0, 1);
        signIn(me);
        openFriends();
        QuickIndexBar bar = phone.top().findViewById(R.id.friend_list_quick_index);
        // The invalidation flag is cleared after the page is drawn, so wasInvalidated() later
        // proves a redraw caused by the new friend.
        shadowOf(bar).clearWasInvalidated();
        befriend(me, her);  // accepted on another device: only FRIEND_INFONTF reaches this phone
        assertTrue(shown().toString(), shows("Eve"));
        assertTrue("the index bar redraws its new letters", shadowOf(bar).wasInvalidated());
    }

    @Test
    public void initials() {
        assertEquals("B", PinYinUtil.getInitial("bob"));
        assertEquals("Z", PinYinUtil.getInitial("张伟"));
        assertEquals("A", PinYinUtil.getInitial("艾米"));
        assertEquals("Y", PinYinUtil.getInitial("杨"));
        // Characters with more than one reading are expected to take the reading they have as
        // surnames.
        assertEquals("S", PinYinUtil.getInitial("单"));
        assertEquals("Z", PinYinUtil.getInitial("翟"));
        assertEquals("Q", PinYinUtil.getInitial("琪琪"));
        assertEquals("#", PinYinUtil.getInitial("9号"));
        assertEquals("#", PinYinUtil.getInitial("😀"));
        // An empty name gives an empty initial rather than '#'.
        assertEquals("", PinYinUtil.getInitial(""));
    }
}
