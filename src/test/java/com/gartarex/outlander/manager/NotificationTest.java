package com.gartarex.outlander.manager;

import static com.gartarex.outlander.Person.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Vibrator;

import com.gartarex.outlander.AppTest;
import com.gartarex.outlander.Person;
import com.gartarex.outlander.activity.MainActivity;
import com.gartarex.outlander.activity.im.ChatActivity;
import com.gartarex.outlander.im.IMManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * New-message notifications of the main process (N1, N3): a message from another person while the
 * app is in the background rings, vibrates, badges the icon and posts a notification; a tap opens
 * the chat with that person.
 */
public class NotificationTest extends AppTest {
    private final Context mApp = RuntimeEnvironment.getApplication();

    /** The app binds PushService: Robolectric creates the real service for the bind. */
    @BeforeClass
    public static void bindRealServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** N1 (and the tap of N3 while the app runs in the background). */
    @Test
    public void backgroundMessageRingsBadgesNotifiesAndTapOpensChat() throws Exception {
        List<Integer> badges = launcherBadges();
        List<ShadowMediaPlayer> ringtones = ringtones();
        Person me = Person.register("Me", 1, 0);
        Person ta = Person.register("Ta", 0, 1);
        signIn(me);
        assertTrue(phone.waitFor(IMManager::isConnected, 10000));

        phone.home();
        ta.send(me.imId, "CT:TxtMsg", text("behind"));
        Notification n = notification();
        assertEquals("发了一条信息", shadowOf(n).getContentText());
        assertEquals(ta.imId, n.extras.getString("targetId"));
        assertEquals(mApp.getPackageName(), shadowOf(n.contentIntent).getSavedIntent().getPackage());
        phone.settle();
        assertTrue(ringtones.get(0).getState() == ShadowMediaPlayer.State.STARTED
                || ringtones.get(0).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
        assertEquals(300, shadowOf((Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(Collections.singletonList(1), badges);

        n.contentIntent.send();
        ChatActivity chat = phone.screen(ChatActivity.class);
        assertEquals(ta.imId, chat.getIntent().getStringExtra(ChatActivity.KEY_TARGET_ID));
        assertTrue(phone.waitFor(() -> phone.text().contains("behind"), 5000));
        assertTrue(notifications().isEmpty());

        // In front, in that very chat: the message shows, with neither notification nor ring.
        ta.send(me.imId, "CT:TxtMsg", text("in front"));
        assertTrue(phone.waitFor(() -> phone.text().contains("in front"), 10000));
        assertTrue(notifications().isEmpty());
        assertEquals(1, ringtones.size());
    }

    /** N3: with no screen left, the tap starts the app from its launcher and opens that chat over Main. */
    @Test
    public void tapWithNoScreenLeftOpensChatThroughLauncher() throws Exception {
        Person me = Person.register("Me", 1, 0);
        Person ta = Person.register("Ta", 0, 1);
        signIn(me);
        assertTrue(phone.waitFor(IMManager::isConnected, 10000));
        phone.back();
        assertNull(phone.top());

        ta.send(me.imId, "CT:TxtMsg", text("while away"));
        notification().contentIntent.send();
        ChatActivity chat = phone.screen(ChatActivity.class);
        assertEquals(ta.imId, chat.getIntent().getStringExtra(ChatActivity.KEY_TARGET_ID));
        assertEquals(MainActivity.class, phone.activities().get(0).getClass());
        assertTrue(phone.waitFor(() -> phone.text().contains("while away"), 5000));
    }

    private List<Notification> notifications() {
        return shadowOf((android.app.NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /** Waits for the one notification posted. */
    private Notification notification() {
        assertTrue(phone.waitFor(() -> !notifications().isEmpty(), 10000));
        assertEquals(1, notifications().size());
        return notifications().get(0);
    }

    /** A launcher that shows icon badges by the default badge broadcast; answers the counts it got. */
    private List<Integer> launcherBadges() {
        final List<Integer> counts = new ArrayList<>();
        String action = "android.intent.action.BADGE_COUNT_UPDATE";
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = mApp.getPackageName();
        launcher.activityInfo.name = "BadgeReceiver";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(action), launcher);
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                counts.add(intent.getIntExtra("badge_count", -1));
            }
        }, new IntentFilter(action));
        return counts;
    }

    /** Sound on, and every media player the app creates (the ringtone's) collected. */
    private List<ShadowMediaPlayer> ringtones() {
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }
}
