/*
 * Sets up the process-wide services when the application object is created: it stores itself as
 * the static instance, then runs its setup steps in a fixed order, logging level, data manager,
 * runtime cache, persistence cache, network base and manage URL, the SMS SDK, the feedback module
 * and the utilities.
 */
package com.norsalin.campuslife;

import cn.smssdk.SMSSDK;

import com.renvivex.android.component.log.L;
import com.renvivex.android.function.feedback.baichuan.CBSFeedback;
import com.renvivex.application.CBSApplication;
import com.renvivex.utils.Utils;
import com.norsalin.campuslife.common.Global;

public class CampuslifeApplication  extends CBSApplication {
    /**
     * 是否已登录
     */
    public static boolean isLogin = false;

    /**
     * Null until onCreate runs; getInstance hands out this value unchanged.
     */
    private static CampuslifeApplication instance;

    public static CampuslifeApplication getInstance() {
        return instance;
    }



    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the setup steps, so getInstance already returns this object while they
        // run.
        instance = this;

        // 初始化调试日志
        initLog();

        // 初始化数据库
        initDataBase();

        //初始化内存数据
        initRuntimeCache();

        // 初始化持久化数据
        initPersistenceCache();

        // 初始化 ManageService URL
        initHttpConnection();

        //初始化mob
        initMob();

        //初始化反馈模块
        CBSFeedback.init(this);

        Utils.init(this);

    }

    private void initLog() {
        L.setLogLevel(L.NONE);
    }

    private void initDataBase() {
        Global.initDataManager(this).setDebug(false);
    }

    private void initRuntimeCache() {
        Global.initRuntimeCache(this);
    }

    private void initPersistenceCache() {
        Global.initPersistenceCache();
    }

    private void initHttpConnection() {
        Global.init(this);
        Global.initManageUrl();
    }

    private void initMob(){
        SMSSDK.initSDK(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
    }

}
