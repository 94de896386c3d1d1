/*
 * Describes a string cache entry that defaults to an empty string, with isSave true and isNotify
 * false, keyed by this class.
 */
package com.norsalin.campuslife.cache;

import com.renvivex.runtimecache.RuntimeCacheItem;

public class AvatarCache extends RuntimeCacheItem {
    public Object getDefaultValue() {
        return "";
    }

    public int getDataType() {
        return TYPE_STRING;
    }

    public boolean isSave() {
        return true;
    }

    public boolean isNotify() {
        return false;
    }
}
