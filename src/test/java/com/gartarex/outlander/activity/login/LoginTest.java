/*
 * Walks the login screens through their input checks and server replies: requesting SMS codes,
 * logging in by code or by password, the reply that leads to the profile form, setting a password
 * after a code login, the missing-app messages for WeChat and QQ, binding a phone to a WeChat id,
 * and the data held after a login. Accounts come from Person, which makes people through the
 * server's API and reads their SMS codes. Each test drives the app through phone and checks
 * toasts, visible views and the Session's user. Several tests reach the code-login screen by
 * signing in and out first, since logging out leaves the screen in that mode.
 */
package com.gartarex.outlander.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gartarex.outlander.AppTest;
import com.gartarex.outlander.Person;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.MainActivity;
import com.gartarex.outlander.activity.MySelfPageActivity;
import com.gartarex.outlander.activity.SettingActivity;
import com.gartarex.outlander.activity.start.GuideImgActivity;
import com.gartarex.outlander.entity.FriendInfoEntity;
import com.gartarex.outlander.im.IMManager;
import com.gartarex.outlander.session.Session;
import com.pelvilix.ActivityManager;

import org.junit.Test;

import java.time.Duration;

/** Logging in: SMS codes, code and password logins, setting a password, WeChat/QQ, binding, the sync after. */
public class LoginTest extends AppTest {

    /** Signs in as a new person and logs out again: the login screen in SMS-code mode, as logout leaves it. */
    private UnLoginHomeActivity codeLoginScreen(Person person) {
        signIn(person);
        phone.click(R.id.iv_set_home);
        phone.screen(SettingActivity.class);
        phone.click(R.id.tv_setting_sign_out);
        return phone.screen(UnLoginHomeActivity.class);
    }

    private String label(int id) {
        // Reads the text of a view on the top screen, such as the code button while it counts
        // down.
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }

    /** The phone is checked, a code goes out, and the button is locked for 60 s. */
    @Test
    public void smsCodeRequestChecksThePhoneAndLocksAMinute() {
        fromGuide(R.id.activity_guide_btn_register, RegisterAccountActivity.class);
        // An empty phone field is rejected before any request.
        phone.click(R.id.tv_get_code);
        assertEquals("请输入手机号", phone.toast());
        // Seven digits are rejected as not a valid phone number.
        phone.type(R.id.et_input_phone, "1234567");
        phone.click(R.id.tv_get_code);
        assertEquals("请输入正确的手机号", phone.toast());

        String number = Person.newPhone();
        phone.type(R.id.et_input_phone, number);
        phone.click(R.id.tv_get_code);
        // The button turns into a countdown ending in 秒后重新获取 once a code is sent.
        assertTrue(phone.waitFor(() -> label(R.id.tv_get_code).endsWith("秒后重新获取"), 5000));
        String code = Person.sms(number);
        assertEquals(4, code.length());
        // A tap during the countdown sends no new code: the code read again must be unchanged.
        phone.click(R.id.tv_get_code);
        phone.settle();
        assertEquals(code, Person.sms(number));

        // Runs 60 s of simulated time on the main looper, after which the countdown ends and the
        // label returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", label(R.id.tv_get_code));
    }

    /** Logged out, the login screen asks for an SMS code and logs in with it. */
    @Test
    public void logsInWithAnSmsCode() {
        Person person = Person.register("阿杰", 1, 0);
        UnLoginHomeActivity login = codeLoginScreen(person);
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_request_code).getVisibility());
        // The phone field is filled with the number of the last login.
        assertEquals(person.phone, label(R.id.et_input_phone_num));
        phone.click(R.id.tv_login_btn);
        // Pressing login with no code is refused with a toast asking for the 4-digit code.
        assertEquals("请输入4位验证码", phone.toast());

        phone.click(R.id.tv_request_code);
        assertTrue(phone.waitFor(() -> label(R.id.tv_request_code).endsWith("秒后重新获取"), 5000));
        phone.type(R.id.et_login_code_or_pwd, Person.sms(person.phone));
        phone.click(R.id.tv_login_btn);
        phone.screen(MainActivity.class);
        assertEquals(person.token, Session.getSession().getUser().getToken());
        assertEquals("阿杰", Session.getSession().getUser().getName());
    }

    /** Phone and password from the guide's login button up to the home screen. */
    @Test
    public void logsInWithPhoneAndPassword() {
        Person person = Person.register("小雨", 0, 1);
        signIn(person);
        assertEquals(person.token, Session.getSession().getUser().getToken());
        assertEquals(person.id, Session.getSession().getUser().getId());
        // Only the home screen is left, so the guide and login screens have finished.
        assertEquals(1, phone.activities().size());
    }

    /** The login screen's checks, and the reply codes: "-1" shows the server's word, "1" opens the profile to fill in. */
    @Test
    public void loginRepliesPickTheNextScreen() {
        Person person = new Person(Person.newPhone());
        // The account is registered through the API with no profile; its login is then expected to
        // lead to the profile form.
        person.api("getVerifyCode", "phone", person.phone, "type", "register");
        person.api("registerByPhone", "phone", person.phone, "verifyCode", Person.sms(person.phone),
                "password", person.password);
        fromGuide(R.id.activity_guide_btn_login, UnLoginHomeActivity.class);
        phone.click(R.id.tv_login_btn);
        assertEquals("请输入手机号", phone.toast());
        phone.type(R.id.et_input_phone_num, person.phone);
        phone.click(R.id.tv_login_btn);
        assertEquals("请输入密码", phone.toast());
        phone.type(R.id.et_login_code_or_pwd, "wrong-one");
        phone.click(R.id.tv_login_btn);
        // A wrong password waits for the server's message, and the login screen stays on top.
        assertTrue(phone.waitFor(() -> "手机号或密码错误".equals(phone.toast()), 5000));
        assertTrue(phone.top() instanceof UnLoginHomeActivity);

        phone.type(R.id.et_login_code_or_pwd, person.password);
        phone.click(R.id.tv_login_btn);
        MySelfPageActivity profile = phone.screen(MySelfPageActivity.class);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_input_user_info_confirm).getVisibility());
        assertNotNull(Session.getSession().getUser().getToken());
    }

    /** An SMS login of a phone without a password asks for one, then for the profile. */
    @Test
    public void setsAPasswordAfterAnSmsLogin() {
        // The registered person only serves to reach the code-login screen; the login that follows
        // is for a new, unregistered number.
        codeLoginScreen(Person.register("老王", 1, 0));
        String number = Person.newPhone();
        phone.type(R.id.et_input_phone_num, number);
        phone.click(R.id.tv_request_code);
        assertTrue(phone.waitFor(() -> label(R.id.tv_request_code).endsWith("秒后重新获取"), 5000));
        phone.type(R.id.et_login_code_or_pwd, Person.sms(number));
        phone.click(R.id.tv_login_btn);
        SetPwdActivity setPwd = phone.screen(SetPwdActivity.class);
        // The finish button is hidden, so the password step cannot be skipped.
        assertEquals(View.GONE, setPwd.findViewById(R.id.iv_set_pwd_finish).getVisibility());

        phone.click(R.id.tv_register_or_pwd_confirm);
        assertEquals("请输入密码", phone.toast());
        phone.type(R.id.et_set_pwd, "12345");
        phone.type(R.id.et_set_repwd, "12345");
        phone.click(R.id.tv_register_or_pwd_confirm);
        // Checks come in order: empty, then too short ("12345" has 5 of the 6 needed), then a
        // mismatch.
        assertEquals("密码不能少于6位", phone.toast());
        phone.type(R.id.et_set_pwd, "abcdef1");
        phone.type(R.id.et_set_repwd, "abcdef2");
        phone.click(R.id.tv_register_or_pwd_confirm);
        assertEquals("两次输入的密码不一致", phone.toast());
        phone.type(R.id.et_set_repwd, "abcdef1");
        phone.click(R.id.tv_register_or_pwd_confirm);
        phone.screen(MySelfPageActivity.class);

        // A password login through the API gives the same token as the app's session, so the
        // password typed above was saved.
        String token = JSON.parseObject(new Person(number).api("loginByPassword", "phone", number,
                "password", "abcdef1").getString("data")).getString("token");
        assertEquals(token, Session.getSession().getUser().getToken());
    }

    /** WeChat sign-in checks for WeChat first; it is not on this phone. */
    @Test
    public void weChatLoginSaysWeChatIsMissing() {
        fromGuide(R.id.activity_guide_btn_login, UnLoginHomeActivity.class);
        phone.click(R.id.iv_login_wechat);
        assertEquals("您还没有安装微信", phone.toast());
        assertTrue(phone.top() instanceof UnLoginHomeActivity);
    }

    /** QQ sign-in checks for QQ first; it is not on this phone. */
    @Test
    public void qqLoginSaysQqIsMissing() {
        fromGuide(R.id.activity_guide_btn_login, UnLoginHomeActivity.class);
        phone.click(R.id.iv_login_qq);
        assertEquals("您还没有安装QQ", phone.toast());
        assertTrue(phone.top() instanceof UnLoginHomeActivity);
    }

    /** The bind screen, opened as WeChat's reply opens it, binds the WeChat id to a phone and logs in. */
    @Test
    public void bindsAPhoneToAWeChatAccount() {
        Person person = Person.register("阿明", 1, 0);
        phone.launch();
        phone.screen(GuideImgActivity.class);
        Intent intent = new Intent();
        intent.putExtra("third_login_type", "WeChat");
        intent.putExtra("third_openid", "wx-" + person.phone);
        // Opens the bind screen by its action with the extras a WeChat reply carries: the login
        // type and the open id.
        ActivityManager.getActivityManager().startWithAction(".activity.login.BindPhoneNum", intent);
        phone.screen(BindPhoneNumActivity.class);

        // Two digits are rejected before any code is requested.
        phone.type(R.id.et_input_phone_num, "12");
        phone.click(R.id.tv_request_code);
        assertEquals("请输入正确的手机号", phone.toast());
        phone.type(R.id.et_input_phone_num, person.phone);
        phone.click(R.id.tv_request_code);
        assertTrue(phone.waitFor(() -> label(R.id.tv_request_code).endsWith("秒后重新获取"), 5000));
        phone.type(R.id.et_login_code_or_pwd, Person.sms(person.phone));
        phone.click(R.id.tv_login_btn);
        phone.screen(MainActivity.class);
        assertEquals(person.token, Session.getSession().getUser().getToken());
        // After binding, a WeChat login with that id is accepted and replies with code "0".
        assertEquals("0", person.api("loginByWx", "wx", "wx-" + person.phone).getString("code"));
    }

    /** After a login the profile, the IM connection, the friends and the tag lists are on the phone. */
    @Test
    public void syncsDataAfterLogin() {
        Person person = Person.register("小周", 0, 1);
        Person friend = Person.register("大刘", 1, 0);
        // The friend adds the person before the sign-in, so the sync must bring that friend in.
        friend.api("addFriend", "token", friend.token, "friendId", String.valueOf(person.id));
        signIn(person);
        assertTrue(phone.waitFor(IMManager::isConnected, 10000));
        assertTrue(phone.waitFor(() -> {
            for (FriendInfoEntity entity : IMManager.shareInstance().getAllFriend()) {
                // A friend entity is matched by comparing its getRongCloudToken value with the
                // friend's IM id.
                if (friend.imId.equals(entity.getRongCloudToken())) {
                    return true;
                }
            }
            return false;
        }, 5000));
        Session session = Session.getSession();
        assertEquals("小周", session.getUser().getName());
        for (String key : new String[]{"key_jobs_list", "key_interest_list", "key_color_list_up",
                "key_color_list_down", "key_hair_list"}) {
            // Each tag list must be stored in the session's extras; the key names any missing list
            // in the failure message.
            assertNotNull(key, session.getExtra(key));
        }
    }
}
