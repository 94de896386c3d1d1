/*
 * Static entry point for the feedback SDK. init must run first: it keeps the application context
 * and initializes FeedbackAPI with an app key read from the manifest meta-data.
 * openFeedbackActivity relies on that stored context to start CBSFeedbackActivity, and the two
 * callback methods forward directly to FeedbackAPI.
 */
package com.renvivex.android.function.feedback.baichuan;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.alibaba.sdk.android.feedback.util.k;
import com.renvivex.android.component.log.L;

public class CBSFeedback {

    public static Context  mContext;
    /**
     * 初始化组件
     * @param app
     */
    public static void init(Application app){
        // Stored before the key lookup and holds the application context rather than an activity.
        mContext = app.getApplicationContext();
        try {
            ApplicationInfo appInfo = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(),
                            PackageManager.GET_META_DATA);
            // toString lets the meta-data value be a string or a number.
            String appKey = appInfo.metaData.get("BAICHUAN_KEY").toString();
            FeedbackAPI.init(app, appKey);

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the error is only printed and FeedbackAPI.init is
            // skipped.
            e.printStackTrace();
        }
    }

    /**
     * 打开反馈界面
     */
    public static void openFeedbackActivity(){
        // mContext is null only before init, in which case an error is logged instead of starting
        // the screen.
        if(mContext == null){
            L.e(CBSFeedback.class.getSimpleName(),"组件未初始化");
        }else {
            Intent intentFeed = new Intent(mContext, CBSFeedbackActivity.class);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            intentFeed.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intentFeed);
        }
    }

    /**
     * 获取反馈未读信息
     * @param callback
     */
    public static void getFeedbackUnreadCount(IUnreadCountCallback callback){
        // Forwards directly to FeedbackAPI without checking mContext.
        FeedbackAPI.getFeedbackUnreadCount(callback);
    }

    /**
     * 添加错误回调
     * @param callback
     */
    public static void addErrorCallback(k callback){
        FeedbackAPI.addErrorCallback(callback);
    }
}
