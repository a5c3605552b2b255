package com.gartarex.outlander;

import android.Manifest;
import android.app.Activity;

import com.gartarex.outlander.activity.MainActivity;
import com.gartarex.outlander.activity.login.UnLoginHomeActivity;
import com.gartarex.outlander.activity.start.GuideImgActivity;

import com.gartarex.outlander.im.utils.MessageCommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.RongIMClient;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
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

    /**
     * Hangs up the IM connection, then forgets the app's singletons and the event bus: each test
     * class runs in a JVM of its own, but its tests share one, and a new Application resets none
     * of them.
     */
    @After
    public void hangUp() throws Exception {
        RongIMClient.getInstance().logout();
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        MessageCommonUtils.resetIMAccount();
    }

    private static final String[] SINGLETONS = {
            "com.gartarex.outlander.activity.start.SplashAdvertisementManager",
            "com.gartarex.outlander.dao.DBHelper",
            "com.gartarex.outlander.im.IMManager",
            "com.gartarex.outlander.im.command.CommandMessageManager",
            "com.gartarex.outlander.upload.UploadManager",
            "com.gartarex.outlander.location.LocationInfoManager",
            "com.gartarex.outlander.session.Session",
            "com.gartarex.outlander.manager.HeadPortraitManager",
            "com.gartarex.outlander.manager.UserInfoManager",
            "com.gartarex.outlander.manager.NotificationManager",
            "com.gartarex.outlander.manager.NotifyRingtoneManager",
            "com.gartarex.outlander.utils.CapturePhoto",
            "com.pelvilix.net.MSHttpClient",
            "com.pelvilix.thread.GlobalThreadQueue",
            "com.pelvilix.audio.AudioPlayManager",
            "com.pelvilix.widget.TopToast",
            "com.lzy.imagepicker.ImagePicker",
            "com.lzy.okhttputils.OkHttpUtils",
    };

    /** Opens the app (logged out: its guide) and taps a button of the guide; returns the screen that opens. */
    protected <T extends Activity> T fromGuide(int button, Class<T> screen) {
        phone.launch();
        phone.screen(GuideImgActivity.class);
        phone.click(button);
        return phone.screen(screen);
    }

    /** Opens the app and signs in as this person with phone and password, up to the home screen. */
    protected MainActivity signIn(Person person) {
        fromGuide(R.id.activity_guide_btn_login, UnLoginHomeActivity.class);
        phone.type(R.id.et_input_phone_num, person.phone);
        phone.type(R.id.et_login_code_or_pwd, person.password);
        phone.click(R.id.tv_login_btn);
        return phone.screen(MainActivity.class);
    }

    /**
     * The app's process dies and starts again with the same storage: its screens are gone, its
     * singletons forgotten, the Application is created anew; a new phone opens it later.
     */
    protected void restartApp() throws Exception {
        phone.kill();
        hangUp();
        RuntimeEnvironment.getApplication().onCreate();
        phone = new Phone();
    }
}
