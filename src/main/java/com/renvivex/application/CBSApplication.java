/*
 * Tracks whether the app is in the foreground and, when a subclass enables multidex, installs
 * secondary dex files on devices older than Lollipop. attachBaseContext runs first: unless the
 * process name contains ":mini", it compares the classes2.dex SHA1 digest in the APK manifest with
 * the value saved in shared preferences, launches CBSLoadResActivity and polls until they match or
 * a timeout passes, then calls MultiDex.install. installFinish saves the current digest, which
 * ends that polling. onCreate then registers a HomeWatcher that marks the app as backgrounded when
 * home is pressed.
 */
package com.renvivex.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import com.renvivex.application.activity.CBSLoadResActivity;
import com.renvivex.application.recevier.HomeWatcher;
import com.renvivex.log.L;

import java.io.IOException;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import org.apache.commons.lang3.StringUtils;

public class CBSApplication extends Application{

	private static final String TAG=CBSApplication.class.getName();

    private static final String KEY_DEX2_SHA1 = "dex2-SHA1-Digest";
    
    /**
     * 当前app是否处于前台
     */
    private static boolean isForeground=false;
    
 // 监听home键
    private HomeWatcher homeWatcher=null;
    
    
	public static boolean isForeground() {
		return isForeground;
	}


	public static void setIsForeground(boolean isForeground) {
		CBSApplication.isForeground = isForeground;
	}


	public static OnEnterForegroundListener getListener() {
		return listener;
	}


	public static void setListener(OnEnterForegroundListener listener) {
		CBSApplication.listener = listener;
	}

	/**
	 * app切回前台调用
	 */
	protected static OnEnterForegroundListener listener=null;
    
    /**
     * Returns false here, so the multidex path and the early return in onCreate only run when a
     * subclass overrides this to return true.
     */
    protected boolean multiDexEnabled()
    {
    	return false;
    }

	@Override
	public void onCreate() {
		super.onCreate();
    	// A ":mini" process returns before the home watcher is created, so home presses there
    	// never clear the foreground flag.
    	if(multiDexEnabled()&&quickStart())
    	{
    		return;
    	}

		// 启动观察者 监听home键
		homeWatcher=new HomeWatcher(this);
		homeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				setIsForeground(false);
			}

			@Override
			public void onHomeLongPressed() {

			}
		});
		homeWatcher.startWatch();
	}

	@Override
    protected void attachBaseContext(Context base)
    {
    	super.attachBaseContext(base);
    	if(multiDexEnabled())
    	{
    		L.e(TAG,"App attachBaseContext");
    		if(!quickStart())
    		{
	            // Lollipop and later load multiple dex files natively, so only older versions
	            // install here.
	            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
	            {
	                if (needWait(base))
	                {
	                    waitForDexopt(base);
	                }
	                MultiDex.install(this);
	            }
    		}
    	}
    }
    
    private boolean quickStart()
    {
        // StringUtils.contains returns false for a null name, so when getCurProcessName finds no
        // matching process this counts as a normal start.
        if (StringUtils.contains(getCurProcessName(this), ":mini"))
        {
            L.e(TAG,":mini start!");
            return true;
        }
        else
        {
            return false;
        }
    }
    
    
    private boolean needWait(Context context)
    {
        String flag = get2ndDexSHA1(context);
        L.e(TAG,"dex2-sha1" + flag);
        // Preferences are named by versionName, so after an upgrade the saved value is empty and
        // the digests differ once; MODE_MULTI_PROCESS lets writes from another process of the app
        // be read here.
        String saveValue = context.getSharedPreferences(getPackageInfo(context).versionName, MODE_MULTI_PROCESS)
                .getString(KEY_DEX2_SHA1, "");
        // StringUtils.equals treats null safely: a null digest against the default "" still
        // reports that a wait is needed.
        return !StringUtils.equals(flag, saveValue);
    }
    
    private String get2ndDexSHA1(Context context)
    {
        ApplicationInfo ai = context.getApplicationInfo();
        String source = ai.sourceDir;
        String sha1;
        JarFile jar = null;
        try
        {
            jar = new JarFile(source);
            java.util.jar.Manifest mf = jar.getManifest();
            Map<String, Attributes> map = mf.getEntries();
            Attributes attributes = map.get("classes2.dex");
            // If the manifest has no classes2.dex entry, attributes is null and the exception is
            // caught below, giving a null digest.
            sha1 = attributes.getValue("SHA1-Digest");
        }
        catch (Exception e)
        {
        	L.e(TAG,"",e);
            sha1 = null;
        }
        finally
        {
            if (jar != null)
            {
                try
                {
                    jar.close();
                }
                catch (IOException e)
                {
                    L.e(TAG,"",e);
                }
            }
        }
        return sha1;
    }
    
    private static String getCurProcessName(Context context)
    {
        try
        {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses())
            {
                if (appProcess.pid == pid)
                {
                    return appProcess.processName;
                }
            }
        }
        catch (Exception e)
        {
            L.e(TAG,"",e);
        }
        return null;
    }
    
    
    private void waitForDexopt(Context base)
    {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(getPackageInfo(base).packageName,
        		CBSLoadResActivity.class.getName());
        intent.setComponent(componentName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        base.startActivity(intent);
        // The wait limit is 10 s, or 20 s before Honeycomb MR1; with 200 ms sleeps that is roughly
        // 50 or 100 checks before giving up.
        long startWait = System.currentTimeMillis();
        long waitTime = 10 * 1000;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
        {
            waitTime = 20 * 1000;
        }
        while (needWait(base))
        {
            try
            {
                long nowWait = System.currentTimeMillis() - startWait;
                L.e(TAG,"wait ms: " + (nowWait));
                if (nowWait >= waitTime)
                {
                    return;
                }
                Thread.sleep(200);
            }
            catch (InterruptedException e)
            {
            	L.e(TAG,"",e);
            }
        }
    }
    
    
    private PackageInfo getPackageInfo(Context context)
    {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try
        {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
        	L.e(TAG,"",e);
            // An empty PackageInfo lets callers continue with null fields instead of failing.
            pi = new PackageInfo();
        }
        return pi;
    }
    
    public void installFinish(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(getPackageInfo(context).versionName, MODE_MULTI_PROCESS);
        // apply writes asynchronously, storing the digest that needWait compares against.
        sp.edit().putString(KEY_DEX2_SHA1, get2ndDexSHA1(context)).apply();
    }
    
}
