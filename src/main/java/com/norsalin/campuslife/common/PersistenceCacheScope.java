/*
 * Scope of a persistence cache entry with the int codes App 0 and User 1. valueOf(int) maps a code
 * back to its scope and treats any unknown code, such as 5, as User.
 */
package com.norsalin.campuslife.common;

public enum PersistenceCacheScope {
    // 表示应用程序内共享该缓存内容
    App(0),
    // 表示用户隔离，不同用户之间读取不到对方的缓存内容
    User(1);

    /**
     * The initializer 1 is always overwritten by the constructor.
     */
    private int value = 1;

    private PersistenceCacheScope(int value) {
        this.value = value;
    }

    public static PersistenceCacheScope valueOf(int value) {
        PersistenceCacheScope scope;

        switch (value) {
            case 0:
                scope = PersistenceCacheScope.App;
                break;
            case 1:
                scope = PersistenceCacheScope.User;
                break;
            default:
                scope = PersistenceCacheScope.User;
                break;
        }

        return scope;
    }

    public int value() {
        return this.value;
    }
}
