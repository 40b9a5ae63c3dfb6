/*
 * Acts as the Tinker delegate for the app's Application: Tinker calls onBaseContextAttached first,
 * which installs MultiDex and Tinker, then onCreate, which saves the Application in static fields
 * and runs init only in the main process. init sets up storage directories, hot-fix and crash
 * reporting, screen size and version, logging, networking, the ECG SDK, the X5 web kernel,
 * analytics, the patient database, the UI locale and lifecycle tracking, then starts background
 * work. The static getters expose what init stored, so they return null or zero in secondary
 * processes and before init finishes. loginOut ties SettingPrefs, MainActivity and EventBus
 * together on sign-out.
 */
package com.calnenex.snapecg.user.config;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.dallatec.public_library.basic.utils.AppManager;
import com.dallatec.public_library.basic.utils.EcgLog;
import com.dallatec.public_library.basic.utils.FileLogUtil;
import com.meituan.android.walle.WalleChannelReader;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.calnenex.snapecg.user.db.OtherPatientDbHelper;
import com.calnenex.snapecg.user.event.RefreshEvent;
import com.calnenex.snapecg.user.greendao.OtherPatientDaoMaster;
import com.calnenex.snapecg.user.greendao.OtherPatientDaoSession;
import com.calnenex.snapecg.user.http.RecordUploadTask;
import com.calnenex.snapecg.user.http.rest_api.OkGoUtils;
import com.calnenex.snapecg.user.ui.MainActivity;
import com.calnenex.snapecg.user.util.ActivityTracker;
import com.calnenex.snapecg.user.util.CacheCleaner;
import com.calnenex.snapecg.user.util.EcgUtil;
import com.calnenex.snapecg.user.util.StatisticalUtil;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Locale;

public class EcgApplication extends DefaultApplicationLike {

    public EcgApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }


    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex must be installed before any class from a secondary dex is loaded, which is why
        // it runs before Tinker is installed and before onCreate.
        MultiDex.install(base);
        Beta.installTinker(this);
    }



    private static OtherPatientDaoSession otherPatientDaoSession;

    private static String rootDir;  //应用总目录
    private static String historyDir;   //历史记录保存目录
    private static String cachePic;   //缓存图片目录
    private static String ecgPic;   //心电图截屏保存目录


    private static Context mAppContext;
    private static Application mApplication;

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread, whichever
     * thread posts it.
     */
    public static final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();

        // Both statics are set before the process check, so getAppContext and SettingPrefs work in
        // every process even though init runs only in the main one.
        mAppContext = getApplication();
        mApplication = getApplication();

        // 只在主进程中初始化
        if(!AppManager.getProcessName().startsWith(mApplication.getPackageName() + ":")){

            init();
        }

    }

    private void init() {
        // The order inside init matters: initFilePath must run before FileLogUtil.initLog because
        // it fills fileLogDir, and setupDataBase relies on the mAppContext set in onCreate.
        Log.e("isOpenLog", AppConstants.isOpenLog + "");
        Log.e("isDebugPackage", AppConstants.isDebugPackage + "");

        //初始化应用根目录
        initFilePath();

        //初始化界面管理类
        ActivityTracker.getInstance().init(mApplication);

        // 配置bugly热修复
        Bugly.init(mApplication, "1104810343", false);
        // The Beta flags are set after Bugly.init; they enable hot-fix patches with automatic
        // download and apply before checkUpgrade runs.
        Beta.enableHotfix = true;
        //自动检查热更新
        Beta.canAutoDownloadPatch = true;
        Beta.canAutoPatch = true;
        Beta.checkUpgrade();

        // 获取渠道，并配置bugly渠道
        String channelName = WalleChannelReader.getChannel(getApplication());
        // The channel that Walle reads from the installed package is reported to both Bugly and
        // CrashReport, so upgrade and crash data carry it.
        Bugly.setAppChannel(getApplication(), channelName);
        CrashReport.setAppChannel(mApplication, channelName);

        //获取屏幕宽高和应用版本信息
        try {
            WindowManager wm = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);
            Point realSize = new Point();
            wm.getDefaultDisplay().getRealSize(realSize);
            screenWidth = realSize.x;
            screenHeight = realSize.y;

            PackageManager pm = mAppContext.getPackageManager();
            PackageInfo info = pm.getPackageInfo(mAppContext.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //初始化日志输出工具类
        EcgLog.initLog(AppConstants.isOpenLog);
        // fileLogDir comes from initFilePath. The last argument is true for every package whose
        // server type is not debug.
        FileLogUtil.initLog(fileLogDir,true,!AppConstants.isDebugPackage);

        //OKGO
        OkGoUtils.init(getApplication(), AppConstants.isOpenLog);

        //初始化SDK
        EcgSdkHelper.init(mApplication);

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调
                FileLogUtil.info("TBS", "onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
                FileLogUtil.info("TBS", " onCoreInitFinished");
            }
        };
        // x5内核初始化接口
        QbSdk.initX5Environment(mApplication, cb);


        //友盟初始化
        MobclickAgent.openActivityDurationTrack(false);
        // Activity duration tracking is turned off before UMConfigure.init. The startAPP event
        // below is counted once per main-process start.
        UMConfigure.init(mApplication, UMConfigure.DEVICE_TYPE_PHONE, null);
        //统计，app启动次数
        MobclickAgent.onEvent(mApplication, "startAPP");

        //初始化 Green DAO
        setupDataBase();

        //设置语言
        setDefResources();

        //注册界面生命周期的监听者
        mApplication.registerActivityLifecycleCallbacks(new ActivityLifecycleListener());

        //收集设备信息
        StatisticalUtil.collectDeviceInfo(mApplication);

        //获取没有上传的心电数据
        RecordUploadTask.getInstance().checkNoUploadRecord();

        //初始化异步线程
        asynchronousTask(mApplication);

        FileLogUtil.info("EcgApplication", "app主进程启动完毕");
    }

    /**
     * 链接本地数据库（greenDao）
     */
    private void setupDataBase() {

        // Opens or creates the database named ecgOtherPatient synchronously on the startup thread.
        // The session stays null until this runs, so getOtherPatientDaoSession returns null in
        // secondary processes.
        OtherPatientDbHelper helper = new OtherPatientDbHelper(getAppContext(), "ecgOtherPatient",
                null);
        SQLiteDatabase db = helper.getWritableDatabase();
        otherPatientDaoSession = new OtherPatientDaoMaster(db).newSession();
    }

    /**
     * 获取greendao对象
     */
    public static OtherPatientDaoSession getOtherPatientDaoSession() {
        return otherPatientDaoSession;
    }

    /**
     * 在子线程中执行初始化任务
     */
    private void asynchronousTask(Context context) {
        // CacheCleaner is constructed on a new thread so that its work does not delay startup.
        // Nothing waits for this thread or keeps a reference to it.
        Thread thread = new Thread() {
            @Override
            public void run() {
                new CacheCleaner();
            }
        };
        thread.start();

    }

    /**
     * 初始化文件路径
     */
    private void initFilePath() {
        // Uses the external storage root when it is mounted and falls back to the app's internal
        // cache directory, then appends the fixed app subpath. For a root R, history files go to
        // R/mhealth365/snapecguser/history/.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            rootDir = Environment.getExternalStorageDirectory().getAbsolutePath(); // 获取外部存储主目录
        } else {
            rootDir = mAppContext.getCacheDir().getAbsolutePath();
        }
        rootDir = rootDir + "/mhealth365/snapecguser/";
        historyDir = rootDir + "history/";
        cachePic = rootDir + "cachePic/";
        ecgPic = rootDir + "ECG/";
        crashLogDir = rootDir + "crashLogDir/";
        fileLogDir = rootDir + "fileLogs/";

        EcgUtil.createDirectory(historyDir);
        EcgUtil.createDirectory(cachePic);
        EcgUtil.createDirectory(ecgPic);
        EcgUtil.createDirectory(crashLogDir);
        EcgUtil.createDirectory(fileLogDir);
    }

    /**
     * 获取心电历史数据保存路径
     */
    public static String getHistoryDir() {
        return historyDir;
    }

    /**
     * 获取应用总路径
     */
    public static String getRootDir() {
        return rootDir;
    }

    /**
     * 获取心电图截屏保存路径
     */
    public static String getEcgPic() {
        return ecgPic;
    }

    /**
     * 获取缓存图片保存路径
     */
    public static String getCachePic() {
        // Unlike the other path getters, this one recreates the directory if it has been deleted
        // since startup. When init never ran, the path is null and is returned unchanged.
        if (!TextUtils.isEmpty(cachePic)) {
            File dir = new File(cachePic);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return cachePic;
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    private static int versionCode;
    private static String versionName = "";
    private static String fileLogDir;
    private static int screenWidth;
    private static int screenHeight;
    private static String crashLogDir;

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getVersionName() {
        return versionName;
    }

    /**
     * 获取版本名称和版本号
     */
    public static String getVersion() {
        // For versionName 2.1.0 and versionCode 35, this returns 2.1.0(35).
        return versionName + "(" + versionCode + ")";
    }

    /**
     * 获取手机屏幕宽度
     */
    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * 获取手机屏幕高度
     */
    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * 获取Crash异常信息保存路径
     */
    public static String getCrashLogDir() {
        return crashLogDir;
    }

    public static String getFileLogDir() {
        return fileLogDir;
    }

    private void setDefResources() {
        Resources resources = mAppContext.getResources();
        Locale locale;
        Locale currentLocale = resources.getConfiguration().locale;
        // Only the language is checked, so any zh locale, including a traditional-Chinese region,
        // maps to simplified Chinese, and every other language maps to Locale.ROOT.
        if (currentLocale.getLanguage().equals("zh")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else {
            locale = Locale.ROOT;
        }
        // The new Configuration starts from defaults with only the locale set, and is applied to
        // the application's resources.
        Configuration config = new Configuration();
        config.setToDefaults();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public synchronized static boolean loginOut() {
        // Does nothing and returns false when no user is logged in. Otherwise it clears the stored
        // user, signs off analytics, refreshes and closes MainActivity if an instance exists,
        // posts a RefreshEvent so other subscribers update, and returns true. synchronized makes
        // concurrent callers run one after another.
        if (SettingPrefs.isLoggedIn()) {
            SettingPrefs.clearUserInfo();
            MobclickAgent.onProfileSignOff();
            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().refreshCurrentTab();
                MainActivity.getInstance().refreshCollectFragment();
                MainActivity.getInstance().finish();
            }
            EventBus.getDefault().post(new RefreshEvent());
            return true;
        }
        return false;
    }

    public static String getStringById(int id) {
        return mAppContext.getString(id);
    }

    /**
     * 注册多个生命周期监听回调.
     *
     * @param callback the callback.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callback) {
        // Lets other code add lifecycle listeners alongside the ActivityLifecycleListener that
        // init registers.
        Application application = getApplication();
        application.registerActivityLifecycleCallbacks(callback);
    }

}
