/*
 * Tests the home tab: setting my outfit, finding people by outfit and by position, and searches
 * that cannot start or find nobody. Each instance picks a random spot and standHere() writes it
 * into the session as the last location fix. nearby() places other people about 0.001 degrees
 * away, so only people registered by this test are in range. Results are read from the dialog and
 * from each person's polled greetings.
 */
package com.gartarex.outlander.fragment;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartarex.outlander.AppTest;
import com.gartarex.outlander.Person;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.MainActivity;
import com.gartarex.outlander.activity.MyStyleActivity;
import com.gartarex.outlander.session.Session;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home: my style, matching by outfit and by position. The phone's position is the one a location
 * refresh leaves in the session (LocationTest gets it from a real fix); each test stands at a spot
 * of its own, so people other tests put on the shared server are out of range.
 */
public class HomeTest extends AppTest {
    /**
     * Latitude from 20 to 40 and longitude from 90 to 120, chosen once per test instance.
     */
    private final double lat = 20 + Math.random() * 20;
    private final double lng = 90 + Math.random() * 30;

    /** Stands where a location fix would have left the phone. */
    private void standHere() {
        JSONObject poi = new JSONObject();
        poi.put("city", "某市");
        poi.put("latitude", lat);
        poi.put("longitude", lng);
        poi.put("region", "某区");
        poi.put("businessDistrict", "某商圈");
        Session.getSession().setLocationEntityJson(poi.toJSONString());
    }

    /**
     * The position is written only after sign-in has settled.
     */
    private void signInHere(Person me) {
        signIn(me);
        phone.settle();
        standHere();
    }

    private Person nearby(String name, int sex, int likeSex) {
        Person p = Person.register(name, sex, likeSex);
        p.at(lat + 0.001, lng);
        return p;
    }

    private void tapTag(int flowId, int index) {
        ((TagFlowLayout) phone.top().findViewById(flowId)).getChildAt(index).performClick();
    }

    private boolean tagChecked(int flowId, int index) {
        return ((TagView) ((TagFlowLayout) phone.top().findViewById(flowId)).getChildAt(index)).isChecked();
    }

    /**
     * Counts only messages whose content contains the greeting phrase; an empty text therefore
     * matches any greeting.
     */
    private static boolean greeted(Person p, String text) {
        JSONArray messages = p.poll();
        for (int i = 0; i < messages.size(); i++) {
            String content = messages.getJSONObject(i).getString("content");
            if (content.contains("跟你打了个招呼") && content.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private String dialogMessage() {
        // Returns "" while no dialog is showing, otherwise the message and the confirm button's
        // text joined by '|', for example "附近暂时没有找到TA|稍后再试".
        return phone.dialog() == null ? "" : ((TextView) phone.dialog().findViewById(R.id.pelvilix_dialog_message)).getText()
                + "|" + ((TextView) phone.dialog().findViewById(R.id.pelvilix_dialog_yes)).getText();
    }

    /**
     * Builds the outfit JSON uploaded with "dressedInJson"; the integers are passed as given.
     */
    private static JSONObject outfit(int up, int down, int hair, int glasses) {
        JSONObject outfit = new JSONObject();
        outfit.put("upperOuterGarment", up);
        outfit.put("lowerGarment", down);
        outfit.put("hair", hair);
        outfit.put("hasGlasses", glasses);
        return outfit;
    }

    @Test
    public void setMyStyle() {
        Person me = Person.register("穿搭", 1, 0);
        signInHere(me);
        phone.click(R.id.iv_person_home);
        phone.screen(MyStyleActivity.class);
        phone.settle();
        tapTag(R.id.tl_tag_list_top, 2);
        tapTag(R.id.tl_tag_list_bottom, 3);
        tapTag(R.id.tl_tag_list_hair, 1);
        phone.click(R.id.tv_my_style_has_glasses);
        phone.click(R.id.tv_my_style_confirm);
        phone.screen(MainActivity.class);
        assertEquals("更新成功", phone.toast());

        phone.click(R.id.iv_person_home);
        phone.screen(MyStyleActivity.class);
        // The result of this wait is not asserted; the following assertion checks all three tag
        // lists together.
        phone.waitFor(() -> tagChecked(R.id.tl_tag_list_top, 2), 5000);
        assertTrue(tagChecked(R.id.tl_tag_list_top, 2) && tagChecked(R.id.tl_tag_list_bottom, 3)
                && tagChecked(R.id.tl_tag_list_hair, 1));
        JSONObject saved = JSONObject.parseObject(me.api("getDressedInInfo", "token", me.token).getString("data"));
        // The glasses choice is read back from the server, not just from the screen.
        assertEquals(1, saved.getIntValue("hasGlasses"));

        phone.back();
        Session.getSession().setExtra("key_color_list_down", null);  // that list did not come
        phone.click(R.id.iv_person_home);
        phone.screen(MyStyleActivity.class);
        phone.settle();
        // Without that colour list in the session, the top tag list is hidden when the page opens.
        assertEquals(View.GONE, phone.top().findViewById(R.id.tl_tag_list_top).getVisibility());
    }

    @Test
    public void findMatchesByOutfit() {
        Person me = Person.register("找人", 1, 0);
        Person match = nearby("红衣", 0, 1);
        match.api("uploadDressedInInfo", "token", match.token, "dressedInJson", outfit(4, 2, 3, 0).toJSONString());
        Person other = nearby("白衣", 0, 1);
        other.api("uploadDressedInInfo", "token", other.token, "dressedInJson", outfit(2, 2, 3, 0).toJSONString());
        signInHere(me);
        phone.click(R.id.ll_home_find);
        phone.screen(MyStyleActivity.class);
        phone.settle();
        tapTag(R.id.tl_tag_list_top, 3);
        tapTag(R.id.tl_tag_list_bottom, 1);
        tapTag(R.id.tl_tag_list_hair, 2);
        phone.type(R.id.et_find_darling_input, "你的红衣服真好看");
        phone.click(R.id.tv_my_style_confirm);
        phone.screen(MainActivity.class);
        assertTrue(phone.waitFor(() -> !dialogMessage().isEmpty(), 10000));
        // Only the person whose outfit fits the chosen tags is counted and greeted.
        assertEquals("为你找到1位TA，已向TA打招呼|确定", dialogMessage());
        assertTrue(greeted(match, "你的红衣服真好看"));
        // Because an empty text matches any greeting, this asserts that the other person received
        // no greeting at all.
        assertFalse(greeted(other, ""));

        phone.dialogClick(R.id.pelvilix_dialog_yes);
        phone.click(R.id.ll_home_find);  // again, and I leave the app before the answer shows
        phone.screen(MyStyleActivity.class);
        phone.type(R.id.et_find_darling_input, "再见");
        phone.click(R.id.tv_my_style_confirm);
        phone.screen(MainActivity.class);
        phone.back();
        phone.settle();
    }

    @Test
    public void findMatchesAroundMe() {
        Person me = Person.register("附近", 0, 1);
        Person near = nearby("邻居", 1, 0);
        signInHere(me);
        phone.click(R.id.iv_start_find_darling);
        assertTrue(phone.waitFor(() -> !dialogMessage().isEmpty(), 10000));
        assertEquals("为你找到1位TA，已向TA打招呼|确定", dialogMessage());
        // A position search greets with the default "hi from " followed by my name.
        assertTrue(greeted(near, "hi from 附近"));

        phone.dialogClick(R.id.pelvilix_dialog_yes);
        phone.click(R.id.iv_start_find_darling);  // again, and I leave the app while the search is on its way
        // Runs the main looper 3 seconds ahead so the second search is under way before backNow()
        // leaves the app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        phone.backNow();
        phone.settle();
    }

    /** No search without a position or a greeting; one that finds nobody says so. */
    @Test
    public void searchesThatCannotStartOrFindNobody() {
        Person me = Person.register("独行", 1, 0);
        signIn(me);
        phone.settle();
        phone.click(R.id.iv_start_find_darling);
        // With no location in the session, the position search refuses to start and shows a toast.
        assertEquals("请开启定位或刷新位置", ShadowToast.getTextOfLatestToast());
        phone.click(R.id.ll_home_find);
        phone.screen(MyStyleActivity.class);
        phone.click(R.id.tv_my_style_confirm);
        // The outfit search needs a greeting before it runs.
        assertEquals("请输入你想对TA说的话", phone.toast());
        phone.back();

        standHere();
        phone.click(R.id.iv_start_find_darling);
        assertTrue(phone.waitFor(() -> !dialogMessage().isEmpty(), 10000));
        // Once a position is set but nobody stands at this spot, the search ends in a dialog
        // instead of a toast.
        assertEquals("附近暂时没有找到TA|稍后再试", dialogMessage());
    }
}
