/*
 * Covers app start-up: which guide page the launcher opens while logged out, the guide's links to
 * login and register, and a logged-in session surviving a process restart. restartApp() keeps
 * storage but rebuilds the process, so the tests use it to see what is read back from storage. The
 * phone helper's launch(), screen() and waitFor() drive the launcher and wait for the expected
 * activity.
 */
package com.gartarex.outlander.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.gartarex.outlander.AppTest;
import com.gartarex.outlander.Person;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.MainActivity;
import com.gartarex.outlander.activity.login.RegisterAccountActivity;
import com.gartarex.outlander.activity.login.UnLoginHomeActivity;
import com.gartarex.outlander.im.IMManager;
import com.gartarex.outlander.session.Session;
import com.gartarex.outlander.session.User;

import com.pelvilix.app.FoundationEvents;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

/** The app's start: launcher, guide, splash, and a login that outlives the process. */
public class StartTest extends AppTest {

    /** Logged out, the first launch opens the guide on its first page; a later one on the page with login and register. */
    @Test
    public void launcherOpensTheGuideWhenLoggedOut() throws Exception {
        phone.launch();
        GuideImgActivity guide = phone.screen(GuideImgActivity.class);
        assertEquals(0, ((ViewPager) guide.findViewById(R.id.activity_guide_viewpager)).getCurrentItem());
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.ll_login).getVisibility());

        // The second launch after a restart opens on page 2, the one with the login bar, so the
        // guide remembers that it has been seen before.
        restartApp();
        phone.launch();
        guide = phone.screen(GuideImgActivity.class);
        assertEquals(2, ((ViewPager) guide.findViewById(R.id.activity_guide_viewpager)).getCurrentItem());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.ll_login).getVisibility());
        // Only the guide is open, with no splash or launcher screen left beneath it.
        assertEquals(1, phone.activities().size());
    }

    /** The guide's pages; the last shows login (password mode, with a way back) and register. */
    @Test
    public void guidePagesLeadToLoginAndRegister() {
        phone.launch();
        GuideImgActivity guide = phone.screen(GuideImgActivity.class);
        ViewPager pager = guide.findViewById(R.id.activity_guide_viewpager);
        View bar = guide.findViewById(R.id.ll_login);
        // Each page change needs phone.step() before the bar's visibility reflects the new page;
        // the bar stays invisible on page 1 and appears on page 2.
        pager.setCurrentItem(1);
        phone.step();
        assertEquals(View.INVISIBLE, bar.getVisibility());
        pager.setCurrentItem(2);
        phone.step();
        assertEquals(View.VISIBLE, bar.getVisibility());

        phone.click(R.id.activity_guide_btn_login);
        UnLoginHomeActivity login = phone.screen(UnLoginHomeActivity.class);
        // Login opens in password mode: the request-code link is hidden and the input hint asks
        // for a password.
        assertEquals(View.GONE, login.findViewById(R.id.tv_request_code).getVisibility());
        assertEquals("请输入密码", ((TextView) login.findViewById(R.id.et_login_code_or_pwd)).getHint().toString());
        phone.click(R.id.iv_login_finish);
        phone.screen(GuideImgActivity.class);

        phone.click(R.id.activity_guide_btn_register);
        RegisterAccountActivity register = phone.screen(RegisterAccountActivity.class);
        assertEquals("注册", ((TextView) register.findViewById(R.id.tv_page_title)).getText().toString());
        phone.click(R.id.iv_register_finish);
        phone.screen(GuideImgActivity.class);
    }

    /** Logged in: the session comes back from storage; the launcher goes through the splash to one home screen. */
    @Test
    public void staysLoggedInAcrossARestart() throws Exception {
        Person person = Person.register("小林", 1, 0);
        signIn(person);
        // settle() lets the sign-in finish and be stored before restartApp() throws the process
        // away.
        phone.settle();
        restartApp();
        // The sticky FoundationEvents event marks that start-up has run after the restart; only
        // then are the session fields checked.
        assertTrue(phone.waitFor(() -> EventBus.getDefault().getStickyEvent(FoundationEvents.class) != null, 10000));
        User user = Session.getSession().getUser();
        assertEquals(person.token, user.getToken());
        assertEquals("小林", user.getName());
        assertEquals(person.phone, user.getPhone());
        assertEquals(person.id, user.getId());

        phone.launch();
        phone.screen(MainActivity.class);
        // Passing through the splash can briefly leave two activities, so the test waits up to 5
        // seconds until only MainActivity remains.
        assertTrue(phone.waitFor(() -> phone.activities().size() == 1, 5000));
        assertTrue(phone.waitFor(IMManager::isConnected, 10000));
    }
}
