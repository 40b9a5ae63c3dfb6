/*
 * Tracks open activities in opening order behind a lazily created singleton, and can close them
 * all before ending the process. Callers add and remove activities, and the last one added counts
 * as the top. killProcessDelayed empties the list under the lock, finishes each entry and
 * schedules the kill on the main thread. getProcessName reads the running process's name from the
 * kernel's command-line file.
 */
package com.dallatec.public_library.basic.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 界面管理类：保存打开的 Activity 栈
 */
public class AppManager {
    /**
     * 关闭所有界面后到杀进程之间的等待时间
     */
    private static final long KILL_DELAY_MS = 500;

    private static AppManager instance;
    /**
     * The list is guarded by this instance's lock. add does not check for duplicates, and remove
     * drops only the first match.
     */
    private final List<Activity> activityStack = new ArrayList<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加 Activity 到栈顶
     */
    public synchronized void addActivity(Activity activity) {
        if (activity != null) {
            activityStack.add(activity);
        }
    }

    /**
     * 从栈中移除 Activity
     */
    public synchronized void removerActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 栈顶（最后打开）的 Activity，栈为空时为 null
     */
    public synchronized Activity getTopActivity() {
        if (activityStack.isEmpty()) {
            return null;
        }
        return activityStack.get(activityStack.size() - 1);
    }

    /**
     * 关闭所有界面，稍后结束进程
     */
    public void killProcessDelayed(Activity activity) {
        List<Activity> activities;
        synchronized (this) {
            // The snapshot lets the finish loop run without holding the lock and without touching
            // the shared list.
            activities = new ArrayList<Activity>(activityStack);
            activityStack.clear();
        }
        for (Activity a : activities) {
            if (!a.isFinishing()) {
                a.finish();
            }
        }
        // The caller's activity is finished even if it was never added, and null is allowed.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Process.killProcess(Process.myPid());
                System.exit(0);
            }
        }, KILL_DELAY_MS);
    }

    /**
     * 当前进程名，读取失败时为空串
     */
    public static String getProcessName() {
        InputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buf = new byte[256];
            int len = in.read(buf);
            int end = 0;
            // The file holds NUL-separated arguments, so the name ends at the first zero byte; a
            // read that returns -1 or 0 leaves end at 0.
            while (end < len && buf[end] != 0) {
                end++;
            }
            return new String(buf, 0, end, "UTF-8").trim();
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
