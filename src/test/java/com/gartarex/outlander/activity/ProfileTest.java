/*
 * Each test starts with settings(), which registers a new person, signs in and opens the settings
 * screen from home. The test then drives the screens through the phone and checks two things: what
 * the screens show, and what the server returns through saved(). Both helpers, and text(), depend
 * on settings() having run first, because they use the shared field me or read whichever screen is
 * in front. The logout test also restarts the app to check that the login is not kept.
 */
package com.gartarex.outlander.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartarex.outlander.AppTest;
import com.gartarex.outlander.Gallery;
import com.gartarex.outlander.Person;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.login.UnLoginHomeActivity;
import com.gartarex.outlander.activity.start.GuideImgActivity;
import com.gartarex.outlander.im.IMManager;
import com.gartarex.outlander.session.Session;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;

/** The settings hub, my profile (view, edit, avatar), what I look for, and logging out. */
public class ProfileTest extends AppTest {

    /**
     * Set afresh by settings() in every test; saved() uses its token, so it is null until
     * settings() has run.
     */
    private Person me;

    /** Signs in as a new person and opens the settings from the home screen. */
    private void settings() {
        me = Person.register("阿青", 0, 1);
        signIn(me);
        // screen() keeps the app running for up to 20 s until the settings screen is in front, and
        // throws AssertionError with the visible text if it never comes.
        phone.click(R.id.iv_set_home);
        phone.screen(SettingActivity.class);
    }

    /**
     * Reads from whatever activity is on top when called, so call it only once the expected screen
     * is in front; an id missing there fails with an exception, not a false result.
     */
    private String text(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }

    /**
     * The server's "data" field holds JSON as a string, so it is parsed a second time; this checks
     * what was really stored rather than what the screen shows.
     */
    private JSONObject saved() {
        return JSON.parseObject(me.api("getUserInfo", "token", me.token).getString("data"));
    }

    /** The settings hub opens my profile and what I look for, and closes back to home. */
    @Test
    public void settingsHubOpensItsPages() {
        settings();
        phone.click(R.id.rl_person_home);
        phone.screen(MySelfPageActivity.class);
        phone.click(R.id.iv_my_self_edit_finish);
        phone.screen(SettingActivity.class);
        phone.click(R.id.rl_person_like_ta);
        phone.screen(SettingMyRequireActivity.class);
        phone.click(R.id.iv_my_self_edit_finish);
        phone.screen(SettingActivity.class);
        phone.click(R.id.iv_setting_finish);
        phone.screen(MainActivity.class);
    }

    /** My profile shows what the server has; edit mode changes nickname, job, interests and signature. */
    @Test
    public void viewsAndEditsMyProfile() {
        settings();
        phone.click(R.id.rl_person_home);
        MySelfPageActivity page = phone.screen(MySelfPageActivity.class);
        // The fields fill in only after the server's reply, so the test waits for the nickname
        // first; the assertions that follow rely on that same reply.
        assertTrue(phone.waitFor(() -> "阿青".equals(text(R.id.tv_user_nickname)), 5000));
        assertEquals("女生", text(R.id.tv_user_sex));
        // Height is shown as the field's hint, not its text.
        assertEquals("170cm", ((TextView) page.findViewById(R.id.et_input_height)).getHint().toString());
        assertEquals("1995-05-05", text(R.id.tv_user_birthday));
        assertEquals("hello", text(R.id.et_input_autograph));

        // The same button enters edit mode (its label becomes "确定") and, clicked again below,
        // saves and closes the page.
        phone.click(R.id.tv_edit_end);
        assertEquals("确定", text(R.id.tv_edit_end));
        // The nickname is edited in a dialog, not in place.
        phone.click(R.id.ll_user_has_register);
        phone.dialogType(R.id.pelvilix_dialog_edit, "青青");
        phone.dialogClick(R.id.pelvilix_dialog_yes);
        phone.click(R.id.rl_person_job);
        // Job and interest are chosen by their visible labels; clickText climbs from the matching
        // text to its nearest clickable parent.
        phone.clickText("教育");
        phone.clickText("音乐");
        phone.type(R.id.et_input_autograph, "周末去爬山");
        phone.click(R.id.tv_edit_end);
        // Saving closes the page back to home, not to the settings screen.
        phone.screen(MainActivity.class);
        assertEquals("信息保存成功", phone.toast());

        JSONObject saved = saved();
        assertEquals("青青", saved.getString("name"));
        // The test expects "教育" to be stored as the number 4 and "音乐" as the string "4".
        assertEquals(4, saved.getIntValue("jobTab"));
        assertEquals("4", saved.getString("interest"));
        assertEquals("周末去爬山", saved.getString("signature"));
    }

    /** The phone is turned while the job list shows: my profile is made anew. */
    @Test
    public void turnsWithTheJobList() {
        settings();
        phone.click(R.id.rl_person_home);
        MySelfPageActivity before = phone.screen(MySelfPageActivity.class);
        phone.click(R.id.tv_edit_end);
        phone.click(R.id.rl_person_job);
        // rotate() recreates the top activity, so screen() returns a new instance that is not the
        // one held before.
        phone.rotate();
        assertTrue(phone.screen(MySelfPageActivity.class) != before);
    }

    /** A picture from the gallery is uploaded and saved as my avatar, and served at its address. */
    @Test
    public void changesMyAvatar() throws Exception {
        settings();
        // This puts a single picture in the gallery, which is why the picker grid below is
        // expected to hold exactly one item.
        Gallery.take("avatar", 800, 600, 0xcc6633);
        phone.click(R.id.rl_person_home);
        phone.screen(MySelfPageActivity.class);
        phone.click(R.id.tv_edit_end);
        phone.click(R.id.civ_my_head);
        GridView grid = phone.screen(ImageGridActivity.class).findViewById(com.lzy.imagepicker.R.id.ip_grid);
        assertTrue(phone.waitFor(() -> grid.getCount() == 1, 5000));
        grid.performItemClick(null, 0, 0);
        phone.click(com.lzy.imagepicker.R.id.ip_btn_action);
        phone.screen(MySelfPageActivity.class);
        // String.valueOf turns a null URL into "null", so the wait simply continues until the
        // upload sets an "avatar/" path.
        assertTrue(phone.waitFor(() -> String.valueOf(Session.getSession().getUser().getPicUrl())
                .startsWith("avatar/"), 10000));
        phone.click(R.id.tv_edit_end);
        phone.screen(MainActivity.class);

        String url = saved().getString("picUrl");
        assertTrue(url, url.startsWith(Person.ADDRESSES.getString("img://") + "avatar/"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(in.read(new byte[16]) > 0);
        }
    }

    /** What I look for comes from the server; sex, distance and greeting are changed and saved. */
    @Test
    public void editsMatchPreferences() {
        settings();
        phone.click(R.id.rl_person_like_ta);
        SettingMyRequireActivity page = phone.screen(SettingMyRequireActivity.class);
        // The preferences load from the server, so the test waits for the greeting before checking
        // the distance.
        assertTrue(phone.waitFor(() -> ("hi from 阿青").equals(text(R.id.et_find_user_message)), 5000));
        assertEquals("5000m 以内", text(R.id.tv_user_distance));

        phone.clickText("不限");
        View bar = page.findViewById(R.id.range_seek_bar_distance);
        // Pressing and releasing at x = 0, halfway down the bar, moves the thumb to its left end;
        // the test expects this to show 100m.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, bar.getHeight() / 2f, 0));
        }
        assertEquals("100m 以内", text(R.id.tv_user_distance));
        phone.type(R.id.et_find_user_message, "周末一起跑步");
        phone.click(R.id.tv_edit_end);
        phone.screen(MainActivity.class);

        JSONObject saved = saved();
        assertEquals(2, saved.getIntValue("likeSex"));
        assertEquals("100", saved.getString("likeDistanceRange"));
        assertEquals("周末一起跑步", saved.getString("sayHi"));
        // The name is checked to confirm that saving preferences leaves the profile's name
        // untouched.
        assertEquals("阿青", saved.getString("name"));
    }

    /** Logging out forgets the token, hangs up IM, shows the SMS login with my phone; a restart opens the guide. */
    @Test
    public void logsOut() throws Exception {
        settings();
        // IM must be connected first, otherwise the later check that it hung up would pass
        // trivially.
        assertTrue(phone.waitFor(IMManager::isConnected, 10000));
        phone.click(R.id.tv_setting_sign_out);
        UnLoginHomeActivity login = phone.screen(UnLoginHomeActivity.class);
        // A visible request-code button marks the SMS login mode, and the phone field is expected
        // to be prefilled.
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_request_code).getVisibility());
        assertEquals(me.phone, text(R.id.et_input_phone_num));
        assertFalse(Session.getSession().isLogin());
        assertTrue(phone.waitFor(() -> !IMManager.isConnected(), 5000));

        // After the restart, the launch must lead to the guide, which shows that no login
        // survived.
        restartApp();
        phone.launch();
        phone.screen(GuideImgActivity.class);
    }
}
