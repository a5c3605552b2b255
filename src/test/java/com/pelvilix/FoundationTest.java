/*
 * Exercises the foundation library as the app uses it. Business requests are run to their last
 * callback, and their event order and threads are checked. The global thread queue and a
 * background task queue are driven directly, and avatars are fetched from a local HTTP server.
 * Screens are opened with the phone helper from AppTest, and ActivityManager's tracking of the top
 * screen is checked. The last test opens the common database through UserDao and reads back what
 * Session and the DAO wrote. The list and png helpers at the end build the expected values and the
 * image the server sends.
 */
package com.pelvilix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.gartarex.outlander.AppTest;
import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.Person;
import com.gartarex.outlander.activity.login.LoginManager;
import com.gartarex.outlander.activity.login.RegisterAccountActivity;
import com.gartarex.outlander.activity.login.UnLoginHomeActivity;
import com.gartarex.outlander.activity.start.GuideImgActivity;
import com.gartarex.outlander.dao.UserDao;
import com.gartarex.outlander.http.BusinessRequest;
import com.gartarex.outlander.http.BusinessRequestFactory;
import com.gartarex.outlander.manager.HeadPortraitManager;
import com.gartarex.outlander.session.Session;
import com.pelvilix.app.BaseToolbarActivity;
import com.pelvilix.app.EventBusEvent;
import com.pelvilix.net.HttpCallbackEmptyImplements;
import com.pelvilix.net.MSHttpClient;
import com.pelvilix.net.MSHttpRequest;
import com.pelvilix.net.MSHttpResponseHandler;
import com.pelvilix.thread.BackgroundTask;
import com.pelvilix.thread.GlobalThreadQueue;
import com.pelvilix.thread.Task;
import com.pelvilix.thread.TaskQueue;
import com.pelvilix.utls.Dimension;
import com.pelvilix.widget.ActionSheet;
import com.pelvilix.widget.Toolbar;
import com.pelvilix.widget.suggestion.SimpleCity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.ConnectionPool;

/**
 * The foundation library's rules, as the app uses them: business requests and their handlers,
 * the thread and task queues, starting screens by action, and the common database.
 */
public class FoundationTest extends AppTest {

    /** What a request's callback saw, event by event, and whether each came on the main thread. */
    private static class Events extends HttpCallbackEmptyImplements {
        /**
         * Callback names in arrival order. Tests compare the whole list, so any extra, missing or
         * reordered callback fails.
         */
        final List<String> events = new ArrayList<>();
        /**
         * The parse result from whichever of success or failure ran.
         */
        MSHttpResponseHandler.ParseResult result;
        /**
         * Once any callback runs off the main looper this stays true, so a single stray callback
         * fails run().
         */
        boolean offMain;

        private void add(String event) {
            events.add(event);
            offMain |= Looper.myLooper() != Looper.getMainLooper();
        }

        @Override
        public void onStart(MSHttpRequest request) {
            add("start");
        }

        @Override
        public void onFinish(MSHttpRequest request) {
            add("finish");
        }

        /**
         * Both outcome callbacks store the result before recording their event, so it is set by
         * the time "finally" is seen.
         */
        @Override
        public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult parseResult) {
            result = parseResult;
            add("success");
        }

        @Override
        public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult parseResult) {
            result = parseResult;
            add("failure");
        }

        @Override
        public void onFinally(MSHttpRequest request) {
            add("finally");
        }
    }

    /**
     * Sets the callback before execute so no event is missed. Then it waits up to 10 s for
     * "finally"; a request that never reaches it fails the waitFor assertion.
     */
    private Events run(BusinessRequest request) {
        Events events = new Events();
        request.setCallback(events);
        request.execute();
        assertTrue(phone.waitFor(() -> events.events.contains("finally"), 10000));
        assertFalse(events.offMain);
        return events;
    }

    @Test
    public void businessRequestsLandInTheirHandlersOnTheMainThread() throws Exception {
        // Requests are sent only after the application reports that its start-up is finished.
        assertTrue(phone.waitFor(MyApplication.getInstance()::isInitializationFinished, 5000));
        String phoneNumber = Person.newPhone();

        // A new phone number asks for a register code. Success means code "0" and an SMS recorded
        // for that number.
        Events ok = run(BusinessRequestFactory.getSmsCode(phoneNumber, "register"));
        assertEquals(list("start", "finish", "success", "finally"), ok.events);
        assertEquals("0", ok.result.code);
        assertFalse(Person.sms(phoneNumber).isEmpty());

        // A business failure code: the server answered, the code is not "0".
        Events refused = run(BusinessRequestFactory.loginByPassword(phoneNumber, "wrong"));
        // A refused login still gets start and finish. Its null exception marks it as a business
        // failure rather than a transport one.
        assertEquals(list("start", "finish", "failure", "finally"), refused.events);
        assertNotEquals("0", refused.result.code);
        assertNull(refused.result.exception);

        // An HTTP failure status, and a server nobody answers on.
        Events missing = run(new BusinessRequest.Builder().url("msvr://noSuchApi").build());
        // A path with no API behind it gives an exception whose message ends with the HTTP status.
        assertTrue(missing.result.exception.getMessage().endsWith(":404"));
        // Its unread body is let go, so no connection stays taken.
        ConnectionPool pool = MSHttpClient.defaultClient().getInternalHttpClient().connectionPool();
        // When every pooled connection is idle, none is held by an unread response.
        assertTrue(phone.waitFor(() -> pool.idleConnectionCount() == pool.connectionCount(), 3000));
        int closedPort;
        // Binding port 0 picks a free port. Closing the socket leaves that port with no listener,
        // so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Events unreachable = run(new BusinessRequest.Builder()
                .url("http://127.0.0.1:" + closedPort + "/api/getAppVersion").build());
        assertEquals(list("start", "finish", "failure", "finally"), unreachable.events);
        // A refused connection is reported with the app's http_007 text. Its code is null because
        // no server answered.
        assertEquals(MyApplication.getInstance().getString(R.string.http_007), unreachable.result.exception.getMessage());
        assertNull(unreachable.result.code);
    }

    @Test
    public void queuesRunWorkInOrderAndDeliverOnTheMainThread() throws Exception {
        // A background task: work off the main thread, its result on it.
        final List<String> seen = Collections.synchronizedList(new ArrayList<>());
        // doInBackground runs on a worker and onPostExecute runs on main. The "@" tags record
        // where each one ran.
        GlobalThreadQueue.shareInstance().postToWork("in", new BackgroundTask<String, String>() {
            @Override
            protected String doInBackground(String param) {
                seen.add(param + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@work"));
                return "out";
            }

            @Override
            protected void onPostExecute(String result) {
                seen.add(result + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@work"));
            }
        });
        Runnable dropped = () -> seen.add("dropped");
        GlobalThreadQueue.shareInstance().postToMain(() -> seen.add("later"), 200);
        // This runnable is due before "later", so if the removal below failed it would appear in
        // the list ahead of "later". The exact list check proves it never ran.
        GlobalThreadQueue.shareInstance().postToMain(dropped, 100);
        GlobalThreadQueue.shareInstance().removeFromMain(dropped);
        assertTrue(phone.waitFor(() -> seen.contains("later"), 5000));
        // "later" is the last expected entry, so waiting for it also waits for the other entries.
        assertEquals(list("in@work", "out@main", "later"), seen);

        // The avatar queue downloads one avatar at a time, in order, each once, past a failure.
        final List<String> requested = Collections.synchronizedList(new ArrayList<>());
        // Holds the handler for /slow.png until it is counted down, keeping the avatar queue busy
        // with that one download.
        final CountDownLatch release = new CountDownLatch(1);
        final byte[] png = png();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool serves requests concurrently. A second download started in parallel would
        // therefore be recorded while /slow.png is held.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requested.add(path);
            try {
                if (path.equals("/slow.png")) {
                    release.await();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            boolean found = !path.equals("/missing.png");
            // /missing.png answers 404 with length -1, which means no body, so the queue meets one
            // failure.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(found ? png : new byte[0]);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            HeadPortraitManager avatars = HeadPortraitManager.getInstance();
            // The first request for each URL returns null and queues a download. The repeated
            // /slow.png must not be fetched twice.
            assertNull(avatars.getSquareDp60(base + "/slow.png"));
            assertNull(avatars.getSquareDp60(base + "/missing.png"));
            assertNull(avatars.getSquareDp60(base + "/slow.png"));
            assertNull(avatars.getSquareDp60(base + "/ok.png"));
            // A plain 500 ms pause, because the condition is never true.
            phone.waitFor(() -> false, 500);
            // Only the held download has started, which shows the queue sends one download at a
            // time.
            assertEquals(list("/slow.png"), requested);
            release.countDown();
            assertTrue(phone.waitFor(() -> requested.size() == 3, 5000));
            // Three requests for four calls, in call order. The duplicate was dropped, and the 404
            // did not stop /ok.png.
            assertEquals(list("/slow.png", "/missing.png", "/ok.png"), requested);
            // The square is written in place, so it is read once its writing is done: a file
            // still being written decodes as a 100×100 placeholder here.
            assertTrue(phone.waitFor(() -> {
                Bitmap written = avatars.getSquareDp60(base + "/ok.png");
                return written != null && written.getWidth() != 100;
            }, 5000));
            Bitmap square = avatars.getSquareDp60(base + "/ok.png");
            // The 90×60 source comes back as a square of 60 dp on each side.
            assertEquals(Dimension.dip2px(60), square.getWidth());
            assertEquals(Dimension.dip2px(60), square.getHeight());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aTaskFinishedAfterItsQueueIsGoneDoesNothing() throws Exception {
        final CountDownLatch performed = new CountDownLatch(1);
        Task task = new Task() {
            @Override
            public boolean perform() {
                performed.countDown();
                return false;  // finishes later, by finish()
            }
        };
        // A background queue run on the global thread queue.
        TaskQueue queue = TaskQueue.createBackgroundQueue(GlobalThreadQueue.shareInstance());
        queue.addTask(task);
        assertTrue(performed.await(5, TimeUnit.SECONDS));
        // Only the weak reference remains to the queue, while the task still holds its own
        // reference and has not finished.
        WeakReference<TaskQueue> gone = new WeakReference<>(queue);
        queue = null;
        // Asks for collection up to 100 times with 10 ms pauses, stopping as soon as the queue is
        // gone.
        for (int i = 0; i < 100 && gone.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        // The queue was collected, so neither the unfinished task nor the global queue keeps it
        // reachable.
        assertNull(gone.get());
        // Finishing a task whose queue was collected must not throw, and the test passes only if
        // it returns normally.
        task.finish();
    }

    @Test
    public void equalEventsAndCitiesHashAlikeAndEventsCopy() throws Exception {
        Set<Object> events = new HashSet<>();
        // Two separate events with equal fields must collapse to one set entry, which needs equals
        // and hashCode to agree.
        events.add(new EventBusEvent(3, "x"));
        events.add(new EventBusEvent(3, "x"));
        assertEquals(1, events.size());
        assertTrue(events.contains(new EventBusEvent(3, "x")));

        // clone is reached by reflection with access forced. The copy must be a different object
        // that is still equal.
        Method clone = EventBusEvent.class.getDeclaredMethod("clone");
        clone.setAccessible(true);
        EventBusEvent event = new EventBusEvent(4, 7L);
        Object copy = clone.invoke(event);
        assertNotSame(event, copy);
        assertEquals(event, copy);

        // Cities are equal by name, whatever their search key and pinyin.
        Set<SimpleCity> cities = new HashSet<>();
        cities.add(new SimpleCity("北京", "beijing", "bj"));
        cities.add(new SimpleCity("北京", "bj", "beijing"));
        // The swapped search key and pinyin still give one set entry.
        assertEquals(1, cities.size());
    }

    @Test
    public void anActionSheetShowsItsActionsEachTimeAndReportsTheirTags() {
        phone.launch();
        // The sheet is shown over the guide screen, the first screen after launch.
        phone.screen(GuideImgActivity.class);
        final List<String> picked = new ArrayList<>();
        // Actions from setActions have null tags, and addAction appends one with a tag. Their
        // indices are 0, 1 and 2.
        ActionSheet sheet = new ActionSheet().setActions("甲", "乙").addAction("丙", "tag丙")
                .setListener((actionSheet, index, tag) -> picked.add(index + ":" + tag));
        // The sheet is shown once per pick: "乙" is index 1, then "丙" is index 2. step lets each
        // show take effect before its click.
        for (String action : new String[]{"乙", "丙"}) {
            sheet.show();
            phone.step();
            phone.clickText(action);
        }
        assertEquals(list("1:null", "2:tag丙"), picked);
    }

    @Test
    public void aToolbarFromXmlShowsItsTitleAndSubtitle() {
        // The title and subtitle are given as the appcompat attributes, and the library's toolbar
        // must place them in its own text views.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.support.v7.appcompat.R.attr.title, "标题")
                .addAttribute(android.support.v7.appcompat.R.attr.subtitle, "副标题")
                .build();
        Toolbar toolbar = new Toolbar(phone.launch(), attrs);
        assertEquals("标题", ((TextView) toolbar.findViewById(R.id.tool_bar_title)).getText().toString());
        assertEquals("副标题", ((TextView) toolbar.findViewById(R.id.tool_bar_subtitle)).getText().toString());
    }

    /** A screen of the library's base class alone, with its toolbar; toolbar() reaches the protected showToolbar. */
    public static class Screen extends BaseToolbarActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate, as Android requires for it to apply to the
            // views that are created.
            setTheme(com.gartarex.outlander.R.style.AppTheme);
            super.onCreate(savedInstanceState);
            initToolbar();
        }

        void toolbar(boolean show, boolean animation) {
            showToolbar(show, animation);
        }
    }

    @Test
    public void aBaseScreenKnowsItsStateAndShowsItsToolbarInPlace() {
        // setup runs create, start and resume.
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        assertTrue(screen.isCreated());
        controller.pause().stop();
        assertTrue(screen.isStopped());
        controller.restart().resume();
        assertFalse(screen.isStopped());

        // Hidden sliding up, then shown at once: it shows in its place, not above the screen.
        View bar = screen.findViewById(R.id.activity_tool_bar);
        screen.toolbar(true, false);
        // Idling lets the shown toolbar lay out, giving it a height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(bar.getHeight() > 0);
        screen.toolbar(false, true);
        // 500 ms lets the hide animation end, after which the bar is GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, bar.getVisibility());
        screen.toolbar(true, false);
        // Shown without animation after the slide-up hide, the bar's translation must be reset to
        // 0.
        assertEquals(0f, bar.getTranslationY(), 0f);
    }

    @Test
    public void startWithActionOpensTheScreenWithItsExtrasAndTracksTheTop() {
        phone.launch();
        GuideImgActivity guide = phone.screen(GuideImgActivity.class);
        // The launched screen is the one tracked as top.
        assertSame(guide, ActivityManager.getActivityManager().getTopActivity());

        // ".activity.login.PhoneNumInput" names an alias of the register screen.
        phone.click(com.gartarex.outlander.R.id.activity_guide_btn_register);
        RegisterAccountActivity register = phone.screen(RegisterAccountActivity.class);
        // The register button passes both extras to the screen it starts.
        assertEquals("REGISTER", register.getIntent().getStringExtra("tagFrom"));
        assertEquals("GuideFrom", register.getIntent().getStringExtra("intent_key_loginFromTag"));
        assertSame(register, ActivityManager.getActivityManager().getTopActivity());
        // False while a screen is in front; true after pressing home.
        assertFalse(ActivityManager.isBackgroundRunning());
        phone.home();
        assertTrue(ActivityManager.isBackgroundRunning());

        // With no screen left the new one starts from the application, in a task of its own.
        phone.launch();
        phone.screen(GuideImgActivity.class);
        // Backs out until no screen is left, so the tracked top becomes null.
        while (phone.top() != null) {
            phone.back();
        }
        assertNull(ActivityManager.getActivityManager().getTopActivity());
        // With no screen to start from, the login screen gets the open-login extra and
        // FLAG_ACTIVITY_NEW_TASK. It is then the only tracked activity.
        LoginManager.showLoginActivity(true);
        phone.step();
        UnLoginHomeActivity login = phone.screen(UnLoginHomeActivity.class);
        assertTrue(login.getIntent().getBooleanExtra(UnLoginHomeActivity.KEY_NEED_OPEN_LOGIN, false));
        assertTrue((login.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(list(login), ActivityManager.getActivityManager().getActivities());
    }

    @Test
    public void commonDatabaseHasItsTablesAndDaosReadBackWhatTheyWrote() throws Exception {
        assertTrue(phone.waitFor(MyApplication.getInstance()::isInitializationFinished, 5000));
        UserDao dao = new UserDao();
        SQLiteDatabase db = dao.open();
        // The common database is at version 3.
        assertEquals(3, db.getVersion());
        List<String> tables = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        // containsAll allows other tables too, and on failure the message lists the tables that
        // were found.
        assertTrue(tables.toString(), tables.containsAll(list("AppInfoExtra", "UserInfo", "UserInfoExtra")));

        // App extras keep each value's type; a null removes the key.
        Session session = Session.getSession();
        JSONObject object = new JSONObject().put("a", 1);
        JSONArray array = new JSONArray().put("x");
        // One value of each type the extras keep, stored under keys numbered by index.
        Object[] values = {"text", object, array, 7, 8L, true, new byte[]{1, 2}};
        for (int i = 0; i < values.length; i++) {
            session.setExtra("foundation_" + i, values[i]);
        }
        assertEquals("text", session.getExtra("foundation_0"));
        assertEquals(object.toString(), session.getExtra("foundation_1").toString());
        assertEquals(array.toString(), session.getExtra("foundation_2").toString());
        // getExtra returns Object, so these comparisons also check the boxed type: Integer 7 and
        // Long 8 must not change type.
        assertEquals(7, session.getExtra("foundation_3"));
        assertEquals(8L, session.getExtra("foundation_4"));
        assertEquals(true, session.getExtra("foundation_5"));
        assertArrayEquals(new byte[]{1, 2}, (byte[]) session.getExtra("foundation_6"));
        session.setExtra("foundation_0", "again");
        assertEquals("again", session.getExtra("foundation_0"));
        // Storing null deletes the key, so reading it gives null.
        session.setExtra("foundation_0", null);
        assertNull(session.getExtra("foundation_0"));

        // A user's record is replaced, not added to; extras are kept per user.
        dao.putUserInfo("t1", new JSONObject().put("name", "first"));
        // A second put for "t1" replaces the first record.
        dao.putUserInfo("t1", new JSONObject().put("name", "second"));
        assertEquals("second", dao.getUserInfo("t1").getString("name"));
        dao.putExtra("t1", "k", 1);
        // The same key under two users keeps two values.
        dao.putExtra("t2", "k", 2);
        assertEquals(1, dao.getExtra("t1", "k"));
        assertEquals(2, dao.getExtra("t2", "k"));
        dao.close();
    }

    /**
     * Returns a mutable ArrayList, comparable by equals with the lists the tests build.
     */
    @SafeVarargs
    private static <T> List<T> list(T... items) {
        List<T> list = new ArrayList<>();
        Collections.addAll(list, items);
        return list;
    }

    /**
     * Encodes a blank 90×60 RGB image as PNG with ImageIO. Its size is neither square nor 100
     * wide, so it can be told apart from the placeholder and shows the avatar was made square.
     */
    private static byte[] png() throws Exception {
        BufferedImage image = new BufferedImage(90, 60, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }
}
