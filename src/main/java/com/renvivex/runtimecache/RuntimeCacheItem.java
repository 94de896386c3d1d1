/*
 * Describes one cached setting for RuntimeCache: its default, whether it is an int or a string,
 * and whether it persists.
 */
package com.renvivex.runtimecache;

/**
 * One value of a RuntimeCache. Subclasses are keyed by their class and need a public no-argument
 * constructor.
 */
public abstract class RuntimeCacheItem {
    /**
     * Only TYPE_INT is checked for; any other type value is stored as a String.
     */
    public static final int TYPE_INT = 3;
    public static final int TYPE_STRING = 5;

    /**
     * Returned by getValue while no value is set.
     */
    public abstract Object getDefaultValue();

    /**
     * TYPE_INT or TYPE_STRING; values are stored as Integer or String.
     */
    public abstract int getDataType();

    /**
     * True keeps the value in the SharedPreferences of the cache's name, so a new RuntimeCache of
     * that name reads it back.
     */
    public abstract boolean isSave();

    public abstract boolean isNotify();
}
