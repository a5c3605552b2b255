/*
 * Drives the app through signing up a new account and filling in the two profile steps, checking
 * the screens, toasts and server state along the way. The helpers chain: register() leaves the
 * phone on the profile page in its register mode, fillStepOne() continues from there to step two,
 * and each test starts from whichever point it needs. Each test instance gets its own fresh phone
 * number through the me field, so accounts never collide on the shared server.
 */
package com.gartarex.outlander.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartarex.outlander.AppTest;
import com.gartarex.outlander.Gallery;
import com.gartarex.outlander.Person;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.MainActivity;
import com.gartarex.outlander.activity.MySelfPageActivity;
import com.gartarex.outlander.activity.SettingMyRequireActivity;
import com.gartarex.outlander.im.IMManager;
import com.gartarex.outlander.session.Session;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.Test;

/** Registering a new account, then the two profile steps up to the home screen. */
public class RegisterTest extends AppTest {

    /**
     * Person.newPhone() is called once per test instance, so every test registers a different
     * number and the server does not reject it as taken.
     */
    private final Person me = new Person(Person.newPhone());

    /**
     * Taps a button and compares the latest toast text, so each call checks exactly one validation
     * message in the order the screen produces them.
     */
    private void confirmShows(int button, String toast) {
        phone.click(button);
        assertEquals(toast, phone.toast());
    }

    /** From the guide's register button: phone, SMS code and password; the server wants the profile next. */
    private MySelfPageActivity register() {
        fromGuide(R.id.activity_guide_btn_register, RegisterAccountActivity.class);
        phone.type(R.id.et_input_phone, me.phone);
        phone.click(R.id.tv_get_code);
        // The SMS code is read back from the server side for this number, and the test waits up to
        // 5 seconds for it to be non-empty before typing it.
        assertTrue(phone.waitFor(() -> !Person.sms(me.phone).isEmpty(), 5000));
        phone.type(R.id.et_input_code, Person.sms(me.phone));
        phone.type(R.id.et_input_pwd, me.password);
        phone.type(R.id.et_input_re_pwd, me.password);
        phone.click(R.id.tv_register_or_pwd_confirm);
        // Registration is done when the profile page opens; the caller gets that activity to
        // inspect its register-mode views.
        return phone.screen(MySelfPageActivity.class);
    }

    /** Profile step 1, each field in turn, up to step 2. */
    private SettingMyRequireActivity fillStepOne() {
        int confirm = R.id.tv_input_user_info_confirm;
        // Each confirm tap before a field is filled must name that missing field, so the prompts
        // also pin the order in which the screen checks them.
        confirmShows(confirm, "请输入你的昵称");
        phone.click(R.id.ll_user_first_login);
        phone.dialogType(R.id.pelvilix_dialog_edit, "小美");
        phone.dialogClick(R.id.pelvilix_dialog_yes);
        confirmShows(confirm, "请选择性别");
        phone.click(R.id.rl_person_sex);
        phone.clickText("女生");
        confirmShows(confirm, "请填写自己的身高");
        phone.type(R.id.et_input_height, "149");
        // 149 lies just below the range named in the toast; 165 is then accepted and reaches the
        // birthday check.
        confirmShows(confirm, "身高范围在150cm~200cm");
        phone.type(R.id.et_input_height, "165");
        confirmShows(confirm, "请选择自己的生日");
        phone.click(R.id.rl_person_birthday);
        // The birthday picker is confirmed without changes, so the default date is stored;
        // fillsInProfileStepOne expects it to be 1990-01-01.
        phone.click(R.id.tv_birthday_confirm);
        confirmShows(confirm, "请输入你的签名");
        phone.click(R.id.rl_person_job);
        phone.clickText("设计");
        phone.clickText("旅行");
        phone.clickText("电影");
        phone.type(R.id.et_input_autograph, "喜欢看海");

        // One picture is added to the gallery before the picker opens, and the grid is then
        // expected to list exactly one item to tap.
        Gallery.take("me", 640, 480, 0x3366cc);
        phone.click(R.id.civ_my_head);
        ImageGridActivity picker = phone.screen(ImageGridActivity.class);
        GridView grid = picker.findViewById(com.lzy.imagepicker.R.id.ip_grid);
        assertTrue(phone.waitFor(() -> grid.getCount() == 1, 5000));
        grid.performItemClick(null, 0, 0);
        phone.click(com.lzy.imagepicker.R.id.ip_btn_action);
        phone.screen(MySelfPageActivity.class);
        // String.valueOf turns a still-missing picUrl into "null" instead of throwing, so the wait
        // keeps polling for up to 10 seconds until the upload sets a value beginning with
        // "avatar/".
        assertTrue(phone.waitFor(() -> String.valueOf(Session.getSession().getUser().getPicUrl()).startsWith("avatar/"), 10000));

        phone.click(confirm);
        return phone.screen(SettingMyRequireActivity.class);
    }

    /** Register with phone, code and password; the profile page opens in its register mode. */
    @Test
    public void registersWithPhoneCodeAndPassword() {
        MySelfPageActivity profile = register();
        // The register mode shows the first-login row and hides the step-two confirm button.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_user_first_login).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.tv_edit_end).getVisibility());
        // The register screen must have closed itself, so no RegisterAccountActivity is left on
        // the stack.
        for (Object screen : phone.activities()) {
            assertFalse(screen instanceof RegisterAccountActivity);
        }
        // The new password also works against the server API, and the token it returns equals the
        // one the app stored in its session. The code is expected to be "1" here, while
        // fillsInProfileStepTwoAndReachesHome expects "0" once the profile is saved.
        JSONObject login = me.api("loginByPassword", "phone", me.phone, "password", me.password);
        assertEquals("1", login.getString("code"));
        assertEquals(JSON.parseObject(login.getString("data")).getString("token"),
                Session.getSession().getUser().getToken());
    }

    /** The register screen checks its fields in order, first failure first. */
    @Test
    public void registerChecksItsFields() {
        fromGuide(R.id.activity_guide_btn_register, RegisterAccountActivity.class);
        int confirm = R.id.tv_register_or_pwd_confirm;
        confirmShows(confirm, "请输入手机号");
        // A ten-digit number is rejected as malformed, which shows the length is checked before
        // any code is asked for.
        phone.type(R.id.et_input_phone, "2380013800");
        confirmShows(confirm, "请输入正确的手机号");
        phone.type(R.id.et_input_phone, me.phone);
        confirmShows(confirm, "请输入验证码");
        phone.type(R.id.et_input_code, "1234");
        confirmShows(confirm, "请输入密码");
        phone.type(R.id.et_input_pwd, "abcde");
        // With only the first password filled, the same "enter password" toast comes back, so both
        // password fields must be non-empty before the length check.
        confirmShows(confirm, "请输入密码");
        phone.type(R.id.et_input_re_pwd, "abcde");
        // Five characters fail the minimum of six; the next pair has six characters each but
        // differs in its last one, leaving only the mismatch message.
        confirmShows(confirm, "密码不能少于6位");
        phone.type(R.id.et_input_pwd, "abcdef");
        phone.type(R.id.et_input_re_pwd, "abcdeg");
        confirmShows(confirm, "两次输入的密码不一致");
    }

    /** Profile step 1 checks each field, takes nickname, sex, height, birthday, job, interests, signature and avatar. */
    @Test
    public void fillsInProfileStepOne() {
        register();
        SettingMyRequireActivity next = fillStepOne();
        // Step one does not save to the server. It hands the collected profile to step two as JSON
        // in the "user_info_json" intent extra, and these values are read from there.
        JSONObject user = JSON.parseObject(next.getIntent().getStringExtra("user_info_json"));
        assertEquals("小美", user.getString("name"));
        assertEquals(0, user.getIntValue("sex"));
        assertEquals(165, user.getIntValue("height"));
        assertEquals("1990-01-01", user.getString("birthday"));
        assertEquals(6, user.getIntValue("jobTab"));
        assertEquals("1%3", user.getString("interest"));
        assertEquals("喜欢看海", user.getString("signature"));
        assertTrue(user.getString("picUrl").startsWith("avatar/"));
    }

    /** Step 2 (who I look for, a greeting) saves the profile and opens the home screen, IM connected. */
    @Test
    public void fillsInProfileStepTwoAndReachesHome() {
        register();
        fillStepOne();
        confirmShows(R.id.tv_edit_end, "请选择性别");
        phone.clickText("男生");
        confirmShows(R.id.tv_edit_end, "请输入你想对TA说的话");
        phone.type(R.id.et_find_user_message, "一起去看海吧");
        phone.click(R.id.tv_edit_end);
        phone.screen(MainActivity.class);
        // Reaching home is not enough on its own; the IM connection must also come up within 10
        // seconds.
        assertTrue(phone.waitFor(IMManager::isConnected, 10000));

        JSONObject saved = JSON.parseObject(me.api("getUserInfo", "token",
                Session.getSession().getUser().getToken()).getString("data"));
        assertEquals("小美", saved.getString("name"));
        assertEquals(1, saved.getIntValue("likeSex"));
        assertEquals(165, saved.getIntValue("height"));
        assertEquals("1%3", saved.getString("interest"));
        assertEquals("一起去看海吧", saved.getString("sayHi"));
        assertTrue(saved.getString("picUrl").contains("/img/avatar/"));
        // Once step two is saved, the login answer code changes from "1" to "0" for the same
        // credentials.
        assertEquals("0", me.api("loginByPassword", "phone", me.phone, "password", me.password).getString("code"));
    }
}
