/*
 * Sets up the process-wide application object. onCreate stores the static instance, gives it and
 * the device id to Foundation, runs applicationInit and then configures the HTTP client with
 * common parameters. applicationInit loads the config, reads the first-launch flag, and installs
 * the activity manager and logger. It then splits by process: the main process wraps the crash
 * handler and runs firstInit on a worker via GlobalThreadQueue, while other processes run
 * firstInit inline and start PushService. The worker then sets mIsInitializationFinished under the
 * class lock and writes the version marker that checkFirstLaunch reads on the next start. After
 * that, finishInit configures the image picker in the main process and posts a sticky initialized
 * event.
 */
package com.gartarex.outlander;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.pelvilix.ActivityManager;
import com.pelvilix.Foundation;
import com.pelvilix.app.FoundationEvents;
import com.pelvilix.thread.BackgroundTask;
import com.pelvilix.thread.GlobalThreadQueue;
import com.pelvilix.utls.DeviceUtils;
import com.pelvilix.utls.IOUtils;
import com.pelvilix.utls.SystemUtil;
import com.gartarex.outlander.app.AppActivityManager;
import com.gartarex.outlander.app.ApplicationConfig;
import com.gartarex.outlander.http.BusinessRequest;
import com.gartarex.outlander.im.IMManager;
import com.gartarex.outlander.im.input.emoji.EmojiManager;
import com.gartarex.outlander.manager.NotificationManager;
import com.gartarex.outlander.service.PushService;
import com.gartarex.outlander.session.Session;
import com.gartarex.outlander.utils.GlideImageLoader;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.cookie.store.PersistentCookieStore;
import com.lzy.okhttputils.model.HttpParams;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @filename MyApplication.java
 */
public class MyApplication extends MultiDexApplication {
    /**
     * Set in onCreate before any other setup. getInstance and getContext return it, and getContext
     * throws NullPointerException if called before onCreate has run.
     */
    private static MyApplication application;

    /**
     * App ids handed to the QQ and WeChat SDKs in registToQQ and registerToWX.
     */
    private static final String QQ = "YOUR_QQ_APP_ID";
    private static final String WECHAT = "YOUR_WECHAT_APP_ID";

    /**
     * registToQQ fills this once per process, and registerToWX replaces mWxApi on every
     * applicationInit. Both are public statics so other classes can reach the SDK handles.
     */
    public static Tencent mTencent;
    public static IWXAPI mWxApi;

    //是否是第一次启动
    private boolean mIsFirstLaunch;

    /**
     * Written by the background task and read by isInitializationFinished, both while holding the
     * MyApplication class lock, so a reader on any thread sees the value once it is set.
     */
    private boolean mIsInitializationFinished;

    /**
     * Only firstInit sets these, so both stay false until it has run, which in the main process
     * happens on a worker thread.
     */
    private boolean mIsMIUI;
    private boolean mIsMeiZu;

    /**
     * Passed to the image picker as its selection limit in initImagePicker.
     */
    private int maxImgCount = 1;//允许选择图片最大数

    /**
     * 判断群聊当前显示的fragment是不是ChatListFragment
     */
    private boolean isChatListFragment = false;

    /**
     * 未读消息数
     */
    public int unReadNum = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored first because the Foundation call just below reads it back through getInstance.
        application = this;

        Foundation.shareInstance()
                .setCurrentApplication(getInstance())
                .setDeviceId(DeviceUtils.getDeviceId());

        // Runs before initOkHttp, so the HTTP client is configured only after every step of
        // applicationInit has been started.
        applicationInit();

        initOkHttp();
    }

    /**
     * 返回全局Application实例对象
     * 方法对safe线程友好，所有线程都能访问
     */
    public static MyApplication getInstance() {
        return application;
    }

    public static Context getContext() {
        return application.getApplicationContext();
    }

    /**
     * 判断初始化流程是否执行完毕
     * 方法对safe线程友好，所有线程都能访问
     *
     * @return 当前所有业务初始化是否执行完成
     */
    public boolean isInitializationFinished() {
        // Locking on the class object pairs with the write inside the background task, which uses
        // the same lock.
        synchronized (MyApplication.class) {
            return mIsInitializationFinished;
        }
    }

    public boolean isChatListFragment() {
        return isChatListFragment;
    }

    /**
     * A plain field with no locking, unlike the initialization flag.
     */
    public void setChatListFragment(boolean chatListFragment) {
        isChatListFragment = chatListFragment;
    }

    /**
     * 判断是否首次启动（根据保存的版本标记）
     */
    public boolean isFirstLaunch() {
        return mIsFirstLaunch;
    }

    public void setFirstLaunch(boolean isFirstLaunch) {
        mIsFirstLaunch = isFirstLaunch;
    }

    /**
     * 判断是否MIUI
     */
    public boolean isMIUI() {
        return mIsMIUI;
    }

    public boolean isMeiZu() {
        return mIsMeiZu;
    }

    /**
     * 判断主进程是否启动了
     */
    public boolean isMainProcessActivate() {
        // Checks a fixed process name string rather than the package name from getApplicationInfo
        // that isMainProcess uses.
        return SystemUtil.isProcessWork("com.gartarex.outlander");
    }

    /**
     * 新消息数量
     */
    public int getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }

    /**
     * 进入应用初始化，对整个应用所需要的配置进行加载
     */
    private void applicationInit() {

        // Loaded first because firstInit reads the server address list from this config.
        ApplicationConfig.load();
        // Must read the stored version code before the background task posted below overwrites it
        // with 1.
        checkFirstLaunch();
        // Installed early because the crash handler and exit both fetch it through
        // ActivityManager.getActivityManager().
        ActivityManager.setActivityManager(new AppActivityManager());
        initLogger();

        // The main process defers firstInit to the background task below. Other processes run it
        // synchronously and then start PushService. Both bind it at once, so the first
        // notification already gets its id and count from it.
        if (isMainProcess()) {
            // Only the main process wraps the default crash handler.
            setDefaultUncaughtExceptionHandler();
            NotificationManager.getInstance();
        } else {
            firstInit();
            NotificationManager.getInstance();
            //启动推送服务
            Intent pushIntent = new Intent(MyApplication.this, PushService.class);
            // Every non-main process starts PushService after its session and server address have
            // been loaded by firstInit.
            startService(pushIntent);
        }

        // JELLY_BEAN_MR2 is API 18, matching the RequiresApi(18) on fixedCapture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //如果系统是Android 4.3以上，那么采用下列方式修复拍照功能异常
            fixedCapture();
        }

        //注册App到微信
        registerToWX();

        registToQQ();

        //表情初始化
        EmojiManager.init(this);

        //关闭Android P上调用隐藏API时的警告弹窗
        closeAndroidPDialog();


        // doInBackground does the worker-side steps, and onPostExecute then calls finishInit.
        GlobalThreadQueue.shareInstance().postToWork(new BackgroundTask<Object, Object>() {
            @Override
            @Nullable
            @RequiresApi(9)
            protected Object doInBackground(@Nullable Object param) {
                if (MyApplication.this.isMainProcess()) {
                    firstInit();
                }
                // Marked finished after firstInit in the main process, or straight away in other
                // processes, where firstInit already ran synchronously above.
                synchronized (MyApplication.class) {
                    mIsInitializationFinished = true;
                }

                // Default preferences are the same store checkFirstLaunch reads at startup.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.this);
                SharedPreferences.Editor editor = sp.edit();
                // Stores 1 so that on the next launch checkFirstLaunch reads 1 and reports
                // not-first. apply saves asynchronously.
                editor.putInt("key_version_code", 1);
                editor.apply();

                return null;
            }

            @Override
            protected void onPostExecute(@Nullable Object result) {
                // Runs after doInBackground returns, so in the main process the session is loaded
                // before the image picker is set up and the initialized event is sent.
                MyApplication.this.finishInit();
            }
        });
    }

    private void registToQQ() {
        // Creates the QQ instance once and keeps any existing static instance.
        if (mTencent == null) {
            mTencent = Tencent.createInstance(QQ, this);
        }
    }

    /**
     * 将应用注册到微信
     */
    private void registerToWX() {

        //通过WXAPIFactory工厂，获取IWXAPI的实例
        mWxApi = WXAPIFactory.createWXAPI(this, WECHAT, false);
        //将应用的appId注册到微信
        mWxApi.registerApp(WECHAT);
    }


    private void setDefaultUncaughtExceptionHandler() {
        // Captures the previous default handler so the crash still reaches it after the activities
        // are finished.
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // Finishes every tracked activity before delegating. A null list skips straight to
                // the delegation.
                List<Activity> activities = ActivityManager.getActivityManager().getActivities();
                if (activities != null) {
                    for (Activity activity : activities) {
                        activity.finish();
                    }
                }

                // With no previous handler, nothing else receives the exception after the
                // activities are finished.
                if (handler != null) {
                    handler.uncaughtException(t, e);
                }
            }
        });
    }

    /**
     * Each reflective step has its own try, so a failure in the first, such as a missing class or
     * constructor, does not stop the second. Failures are only printed.
     */
    private void closeAndroidPDialog() {
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, so invoke takes null as its receiver. The returned
            // instance is the object whose warning flag is set below.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initOkHttp() {
        //-----------------------------------网络配置----------------------------------------------------
        HttpParams params = new HttpParams();
        // These two values are sent with every request through addCommonParams below.
        params.put("clientModel", "0");
        params.put("channelNo", "01");

        OkHttpUtils.init(this);
        // Each 60000 ms timeout is 60 seconds for connect, read and write.
        OkHttpUtils.getInstance()
                .debug("OkHttpUtils")                                                   //是否打开调试
                .setConnectTimeout(60000)               //全局的连接超时时间
                .setReadTimeOut(60000)                  //全局的读取超时时间
                .setWriteTimeOut(60000)                 //全局的写入超时时间
                .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)           //设置缓存模式,先使用缓存，再请求网络
                .setCacheTime(-1)             //缓存数据保存时间,-1代表永不过期
                .setCookieStore(new PersistentCookieStore())   //全局持久化cookie
                .addCommonParams(params);
    }

    @TargetApi(18)
    @RequiresApi(18)
    private void fixedCapture() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    private synchronized void checkFirstLaunch() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Any stored value other than 1 counts as a first launch. For example, a fresh install has
        // nothing saved, reads the default 0, and sets the flag to true.
        mIsFirstLaunch = sp.getInt("key_version_code", 0) != 1;
    }

    /**
     * 日志初始化
     */
    private void initLogger() {
        // Release builds log nothing. Debug builds log at full level, showing two stack frames per
        // entry starting from offset 0.
        LogLevel logLevel = BuildConfig.DEBUG ?
                LogLevel.FULL :
                LogLevel.NONE;

        Logger.init("OutlanderLog")
                .logLevel(logLevel)
                .methodCount(2)
                .methodOffset(0);
    }

    /**
     * 首次初始化，在进程首次运行的时候需要初始化的业务放在这个处理
     * 注意：子进程和主进程都需要执行这个操作，如果不在同一个进程中使用的某些配置信息可以在这个方法执行，
     * 保证在UI线程和子线程都能获取到可信的信息
     */
    private void firstInit() {

        //加载用户回话信息
        Session.getSession().load();

        //设置服务器地址信息,如果ApplicationConfig的服务器地址列表信息为空，那么必须要重新设置
        if (ApplicationConfig.getServerAddressList() != null) {
            // The address is set only when the list exists; otherwise an error is logged instead.
            BusinessRequest.setServerAddress(ApplicationConfig.getServerAddressList());
        } else {
            Logger.e("Error:服务器地址配置异常！");
        }

        //同步和服务器的时间差
        Object diff = Session.getSession().getExtra("ServiceTimeDifference");
        // Only a Number extra is applied. A missing value or any other type leaves the time
        // difference alone, and longValue drops any fractional part.
        if (diff instanceof Number) {
            BusinessRequest.setTimeDifference(((Number) diff).longValue());
        }

        //判断是否MIUI系统
        String miuiVersionName = getSystemProperty("ro.miui.ui.version.name");
        // The getprop output counts as MIUI unless it is empty or a lone newline, which is
        // rejected as no value.
        if (!TextUtils.isEmpty(miuiVersionName) && !"\n".equals(miuiVersionName)) {
            mIsMIUI = true;
        }
        // Reassigned on every firstInit run, whereas mIsMIUI is only ever turned on.
        mIsMeiZu = "Meizu".equalsIgnoreCase(Build.MANUFACTURER);

        //检查主进程
        if (isMainProcess()) {
            //初始化IM
            GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread 300 ms after being posted, and is only posted from
                    // the main process.
                    IMManager.init();
                }
            }, 300);
        }
    }

    private void finishInit() {
        //主进程才进行图片选择器的初始化
        if (isMainProcess()) {
            initImagePicker();
        }

        // Sticky, so subscribers that register after this point still receive the initialized
        // event.
        EventBus.getDefault().postSticky(new FoundationEvents(FoundationEvents.EVENT_INITIALIZED));
    }

    /**
     * 选择器初始化
     */
    private void initImagePicker() {
        // The same loader instance serves as both the image loader and the long-click listener.
        GlideImageLoader imageLoader = new GlideImageLoader();
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(imageLoader);    //设置图片加载器
        imagePicker.addOnImageLongClickListener(imageLoader);
        imagePicker.setShowCamera(false);           //不显示拍照按钮
        imagePicker.setCrop(false);                 //不裁剪
        imagePicker.setSaveRectangle(true);         //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);    //选中数量限制
        // Output images are saved at 1000 by 1000 pixels.
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    /**
     * 判断是否主进程
     *
     * @return bool
     */
    @SuppressLint("NewApi")
    public boolean isMainProcess() {
        // True when the running process name equals the package name, so processes running under a
        // suffixed name return false.
        return getApplicationInfo().packageName.equals(SystemUtil.getCurrentProcessName());
    }

    /**
     * 推送进程
     *
     * @return bool
     */
    public boolean isPushProcess() {
        // Compares against a fixed process name string.
        return SystemUtil.getCurrentProcessName().equals("com.pelvilix.outlander.push");
    }

    /**
     * 获取系统属性
     *
     * @param properties 默认所有
     * @return string
     */
    public String getSystemProperty(@Nullable String properties) {
        // Stays null if exec throws IOException, which is swallowed here, so callers must handle a
        // null result.
        String prop = null;
        try {
            String cmd;
            if (TextUtils.isEmpty(properties)) {
                cmd = "getprop";
            } else {
                // A null or empty argument runs plain getprop, which lists every property.
                cmd = "getprop " + properties;
            }
            Process process = Runtime.getRuntime().exec(cmd);
            // Only the process's standard output is read into the result.
            prop = IOUtils.stream2String(process.getInputStream());
        } catch (IOException e) {
        }

        return prop;
    }

    /**
     * 退出应用
     *
     * @param force 是否同时结束进程
     */
    public void exit(boolean force) {

        ActivityManager activityManager = ActivityManager.getActivityManager();
        // With no activity manager, nothing happens, including the forced exit.
        if (activityManager != null) {
            List<Activity> activities = activityManager.getActivities();
            if (activities != null) {
                for (Activity activity : activities) {
                    activity.finish();
                }
            }

            if (force) {
                // Ends the process with status 0 after finishing activities, and is reached only
                // when the manager exists.
                System.exit(0);
            }
        }
    }
}
