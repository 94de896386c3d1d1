/*
 * Describes an int cache entry that defaults to the boxed value 0, with isSave true and isNotify
 * false.
 */
package com.norsalin.campuslife.cache;

import com.renvivex.runtimecache.RuntimeCacheItem;

public class IsBindCache extends RuntimeCacheItem {
    public Object getDefaultValue() {
        return 0;
    }

    public int getDataType() {
        return TYPE_INT;
    }

    public boolean isSave() {
        return true;
    }

    public boolean isNotify() {
        return false;
    }
}
