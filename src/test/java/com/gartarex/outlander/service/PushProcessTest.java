package com.gartarex.outlander.service;

import static com.gartarex.outlander.Person.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartarex.outlander.AppTest;
import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.Person;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

/**
 * The push process (N2): the app started in the process the manifest gives PushService and the push
 * receivers. The Rong push channel is played by the test: it takes what the relay holds for the
 * offline user and broadcasts it to the app as the push SDK does.
 */
@Config(application = PushProcessTest.PushProcess.class)
public class PushProcessTest extends AppTest {
    private static final String PUSH_PROCESS = "com.pelvilix.outlander.push";

    /** The app as the system starts it in the push process. */
    public static class PushProcess extends MyApplication {
        @Override
        public void onCreate() {
            ShadowApplication.setProcessName(PUSH_PROCESS);
            super.onCreate();
        }
    }

    @BeforeClass
    public static void bindRealServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** N2: pushes become one notification per chat, counted by PushService, which keeps itself alive. */
    @Test
    public void offlinePushesNotifyPerChatWithCount() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(MyApplication.getInstance().isPushProcess());
        phone.settle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(5000, alarm.getIntervalMs());
        assertEquals(PushService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        Person me = Person.register("Me", 1, 0);
        Person ta = Person.register("Ta", 0, 1);
        Person bo = Person.register("Bo", 0, 1);
        ta.send(me.imId, "CT:TxtMsg", text("one"), "Ta: one");
        ta.send(me.imId, "CT:TxtMsg", text("two"), "Ta: two");
        bo.send(me.imId, "CT:TxtMsg", text("three"), "Bo: three");
        pushAll(app, me);

        List<Notification> shown = shadowOf((android.app.NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, shown.size());
        Notification fromTa = shadowOf(shown.get(0)).getContentTitle().equals("Ta") ? shown.get(0) : shown.get(1);
        assertEquals("Ta: two", shadowOf(fromTa).getContentText());
        assertEquals(2, fromTa.number);
        Intent tap = shadowOf(fromTa.contentIntent).getSavedIntent();
        assertEquals("com.gartarex.outlander.NOTIFICATION_CLICKED", tap.getAction());
        assertEquals("PrivateChat", tap.getStringExtra("NOTIFICATION_KEY_ACTION"));
        Bundle param = tap.getBundleExtra("NOTIFICATION_KEY_PARAMETER");
        assertEquals(ta.imId, param.getString("targetId"));
        assertEquals("Ta", param.getString("targetName"));

        // START_PUSH (PushService sends it when created, destroyed or its task removed) restarts it.
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        while (shadowApp.getNextStartedService() != null) {
            continue;
        }
        app.sendBroadcast(new Intent("com.gartarex.outlander.action.START_PUSH"));
        phone.settle();
        Intent started = shadowApp.getNextStartedService();
        assertNotNull(started);
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
    }

    /** The push channel: each message the relay holds for the offline user, as a MESSAGE_ARRIVED broadcast. */
    private void pushAll(Context app, Person to) {
        JSONArray items = to.poll();
        assertEquals(3, items.size());
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            String name = JSONObject.parseObject(item.getString("content")).getJSONObject("user").getString("name");
            Intent push = new Intent("io.rong.push.intent.MESSAGE_ARRIVED");
            push.putExtra("conversationType", item.getString("conversationType"));
            push.putExtra("targetId", item.getString("targetId"));
            push.putExtra("senderId", item.getString("senderUserId"));
            push.putExtra("objectName", item.getString("objectName"));
            push.putExtra("pushContent", item.getString("pushContent"));
            push.putExtra("pushData", item.getString("pushData"));
            push.putExtra("pushTitle", name);
            push.putExtra("targetUserName", name);
            app.sendBroadcast(push);
            phone.step();
        }
    }
}
