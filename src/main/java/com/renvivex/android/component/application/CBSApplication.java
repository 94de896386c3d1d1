/*
 * Gates app startup on preparing the secondary dex. For a multidex build outside the ":mini"
 * process, below Lollipop, attachBaseContext compares the classes2.dex digest in the APK manifest
 * with a digest saved under the app's versionName. If they differ, it starts CBSLoadResActivity
 * and polls until they match or a timeout passes, then installs MultiDex. installFinish saves the
 * current digest, which ends that wait, and onCreate then hands off to the subclass hook
 * onAppCreate.
 */
package com.renvivex.android.component.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.renvivex.android.component.application.activity.CBSLoadResActivity;
import com.renvivex.android.component.log.L;

import java.io.IOException;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.lang3.StringUtils;

/**
 * Base Application that, when multidex is enabled, installs MultiDex on pre-Lollipop devices
 * (waiting for the secondary dex to be optimized first if needed) and skips app initialization
 * in the ":mini" process.
 */
public class CBSApplication extends Application {
    private static final String TAG = CBSApplication.class.getName();

    /**
     * Defaults to false, so neither MultiDex.install nor the ":mini" check runs unless a subclass
     * returns true.
     */
    protected boolean multiDexEnabled() {
        return false;
    }

    /**
     * Subclass startup hook; onCreate is final, so app initialization belongs here.
     */
    public void onAppCreate() {

    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // With multidex off, quickStart is never consulted and onAppCreate always runs.
        if (!multiDexEnabled() || !quickStart()) {
            onAppCreate();

        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        if (multiDexEnabled()) {
            L.d(TAG, "App attachBaseContext");
            // From Lollipop on, the runtime loads secondary dex files itself, so MultiDex.install
            // is only called below it.
            if (!quickStart() && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (needWait(base)) {
                    waitForDexopt(base);
                }
                // Runs after the wait whether it ended because the digests matched or because it
                // timed out.
                MultiDex.install(this);
            }
        }
    }

    private boolean quickStart() {
        boolean rlt = false;
        String curProcessName = getCurProcessName(this);
        // StringUtils.contains is false for a null name, so a process whose name can't be found
        // starts normally.
        if (StringUtils.contains(curProcessName, ":mini")) {
            // quick start..
            L.d(TAG, ":mini start!");
            rlt = true;
        }
        return rlt;
    }

    // The secondary dex still needs preparing when its digest differs from the one saved by installFinish.
    private boolean needWait(Context context) {
        String flag = get2ndDexSHA1(context);
        L.d(TAG, "dex2-sha1" + flag);
        PackageInfo packageInfo = getPackageInfo(context);
        // MODE_MULTI_PROCESS lets this read see a digest written by installFinish in
        // another process. The file is named by versionName, so each new version starts with no
        // saved digest and waits again.
        SharedPreferences sp = context.getSharedPreferences(packageInfo.versionName, Context.MODE_MULTI_PROCESS);
        String saveValue = sp.getString(KEY_DEX2_SHA1, "");
        // A null digest (no classes2.dex entry, or an unreadable APK) never equals the empty
        // default.
        return !StringUtils.equals(flag, saveValue);
    }

    private static final String KEY_DEX2_SHA1 = "dex2-SHA1-Digest";

    private String get2ndDexSHA1(Context context) {
        ApplicationInfo ai = context.getApplicationInfo();
        String source = ai.sourceDir;
        String rlt = null;
        JarFile jarFile = null;
        try {
            // Any failure here lands in the catch and yields null, including a null manifest,
            // which makes getEntries throw.
            jarFile = new JarFile(source);
            Manifest manifest = jarFile.getManifest();
            Map<String, Attributes> map = manifest.getEntries();
            // The manifest's per-entry section for classes2.dex carries the SHA1 digest written
            // when the APK was signed, so it changes whenever that dex changes.
            Attributes attributes = map.get("classes2.dex");
            if (attributes != null) {
                rlt = attributes.getValue("SHA1-Digest");
            }
        } catch (Exception e) {
            L.d(TAG, "", e);
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                    L.d(TAG, "", e);
                }
            }
        }
        return rlt;
    }

    /**
     * Matches the current pid against the running processes; returns null if none matches or the
     * lookup throws.
     */
    private static String getCurProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
            L.d(TAG, "", e);
        }
        return null;
    }


    private void waitForDexopt(Context base) {
        Intent intent = new Intent();
        PackageInfo packageInfo = getPackageInfo(base);
        ComponentName componentName = new ComponentName(packageInfo.packageName, CBSLoadResActivity.class.getName());
        intent.setComponent(componentName);
        // NEW_TASK is needed because base is not an Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        base.startActivity(intent);
        long startWait = System.currentTimeMillis();
        // Wait 10 s, or 20 s below API 12; with 200 ms sleeps, a 20 s wait checks the digest about
        // 100 times before giving up.
        long waitTime = 10 * 1000;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            waitTime = 20 * 1000;
        }
        while (needWait(base)) {
            try {
                long nowWait = System.currentTimeMillis() - startWait;
                L.d(TAG, "wait ms: " + nowWait);
                if (nowWait >= waitTime) {
                    return;
                }
                Thread.sleep(200);
            } catch (InterruptedException e) {
                L.d(TAG, "", e);
            }
        }
    }

    private PackageInfo getPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            L.d(TAG, "", e);
            // Falls back to an empty PackageInfo, whose fields are unset, instead of throwing.
            pi = new PackageInfo();
        }
        return pi;
    }


    /**
     * Writes to the same versionName-named file that needWait reads, so later checks in any
     * process stop waiting; apply writes asynchronously.
     */
    public void installFinish(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        SharedPreferences sp = context.getSharedPreferences(packageInfo.versionName, Context.MODE_MULTI_PROCESS);
        sp.edit().putString(KEY_DEX2_SHA1, get2ndDexSHA1(context)).apply();
    }


}
