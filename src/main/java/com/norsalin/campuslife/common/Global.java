/*
 * Holds process-wide singletons: a DataManager, a RuntimeCache named runtimecache, a per-user
 * notification RuntimeCache and a 50-entry LRUPersistenceCache, plus the user and manage server
 * URLs. Each initX method creates its object lazily under the class lock and returns it. Each getX
 * method returns the field, which stays null until its initX has run. initRuntimeCache must run
 * first, because init, initManageUrl and initNotificationRuntimeCache all read the runtime cache.
 * initPersistenceCache must follow initDataManager, or it receives a null database.
 */
package com.norsalin.campuslife.common;

import android.content.Context;

import com.renvivex.persistencecache.LRUPersistenceCache;
import com.renvivex.runtimecache.RuntimeCache;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.cache.IpCache;
import com.norsalin.campuslife.cache.ManageServiceUrlCache;
import com.norsalin.campuslife.cache.UserIDCache;

public class Global {
    // 该类为全局类，用于创建数据库管理对象，缓存对象等

    // 数据管理对象
    private static DataManager dataManager = null;
    // 用户接口URL
    public static String UserServerUrl = "";
    // 管理接口URL
    public static String ManageServerUrl = "";
    // Runtime缓存对象
    private static RuntimeCache runtimeCache = null;
    // 用户订阅主题缓存
    private static RuntimeCache notificationRuntimeCache = null;
    // 持久化缓存对象
    private static LRUPersistenceCache persistenceCache = null;

    // 初始化
    public static void init(Context context) {
        String ip = (String) getRuntimeCache().getValue(IpCache.class);
        if (ip == null || "".equals(ip))
            ip = context.getResources().getString(R.string.default_ip);
        // String.format puts the stored or default ip into the placeholder of the app_server
        // format string.
        UserServerUrl = String.format(context.getResources().getString(R.string.app_server), ip);
    }

    // 初始化管理Url
    public static void initManageUrl() {
        String manageUrl = (String) getRuntimeCache().getValue(ManageServiceUrlCache.class);
        // Only null is replaced; an empty stored value already passes through unchanged.
        if (manageUrl == null)
            manageUrl = "";

        ManageServerUrl = manageUrl;
    }

    // 初始化数据管理对象
    public static synchronized DataManager initDataManager(Context context) {
        if (dataManager == null)
            dataManager = new DataManager(context);

        return dataManager;
    }

    // 获取数据管理对象
    public static synchronized DataManager getDataManager() {
        return dataManager;
    }

    // 初始化Runtime缓存对象
    public static synchronized RuntimeCache initRuntimeCache(Context context) {
        if (runtimeCache == null)
            runtimeCache = new RuntimeCache(context, "runtimecache");

        return runtimeCache;
    }

    // 获取Runtime缓存对象
    public static synchronized RuntimeCache getRuntimeCache() {
        return runtimeCache;
    }

    // 初始化用户订阅缓存
    public static synchronized RuntimeCache initNotificationRuntimeCache(Context context) {
        // The cache is named after the stored user id, so after a user change,
        // resetNotificationRuntimeCache must run first or this returns the previous user's cache.
        if (notificationRuntimeCache == null) {
            String id = (String) getRuntimeCache().getValue(UserIDCache.class);
            if (id == null)
                id = "default";
            notificationRuntimeCache = new RuntimeCache(context, id);
        }

        return notificationRuntimeCache;
    }

    // 获取用户订阅缓存
    public static synchronized RuntimeCache getNotificationRuntimeCache() {
        return notificationRuntimeCache;
    }

    // 重置用户订阅缓存
    public static synchronized void resetNotificationRuntimeCache() {
        // Drops only the reference; the next initNotificationRuntimeCache call builds a new cache
        // from the current user id.
        notificationRuntimeCache = null;
    }

    // 初始化持久化缓存对象
    public static synchronized LRUPersistenceCache initPersistenceCache() {
        if (persistenceCache == null)
            persistenceCache = new LRUPersistenceCache(50, dataManager).setDebug(false);

        return persistenceCache;
    }

    // 获取持久化缓存对象
    public static synchronized LRUPersistenceCache getPersistenceCache() {
        return persistenceCache;
    }

}
