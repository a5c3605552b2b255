package com.gartarex.outlander;

import android.Manifest;

import com.gartarex.outlander.activity.MainActivity;
import com.gartarex.outlander.activity.login.UnLoginHomeActivity;
import com.gartarex.outlander.activity.start.GuideImgActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.RongIMClient;
import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the stand-in server runs, the phone plays the device. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Phone phone;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void newPhone() {
        phone = new Phone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void hangUp() {
        RongIMClient.getInstance().logout();
    }

    /** Opens the app and signs in as this person with phone and password, up to the home screen. */
    protected MainActivity signIn(Person person) {
        phone.launch();
        phone.screen(GuideImgActivity.class);
        phone.click(R.id.activity_guide_btn_login);
        phone.screen(UnLoginHomeActivity.class);
        phone.type(R.id.et_input_phone_num, person.phone);
        phone.type(R.id.et_login_code_or_pwd, person.password);
        phone.click(R.id.tv_login_btn);
        return phone.screen(MainActivity.class);
    }
}
