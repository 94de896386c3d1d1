/*
 * Holds typed app settings in a map keyed by item class, backed by SharedPreferences for items
 * that ask to be saved. getValue fills the map lazily from preferences or from the item's default.
 * setValue converts the value to the item's type and stores it in both places. reset drops a
 * value, so the next read falls back again. Every public method is synchronized on the cache.
 */
package com.renvivex.runtimecache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory values keyed by RuntimeCacheItem class. Items with isSave() are also written to the
 * SharedPreferences named after the cache, one store per name.
 */
public class RuntimeCache {
    private final SharedPreferences preferences;
    private final Map<Class<? extends RuntimeCacheItem>, Object> values = new HashMap<>();

    public RuntimeCache(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The set or saved value, else the item's default.
     */
    public synchronized Object getValue(Class<? extends RuntimeCacheItem> itemClass) {
        if (values.containsKey(itemClass)) {
            return values.get(itemClass);
        }
        // A throwaway instance is created on each miss, only to read its type, default and save
        // flag.
        RuntimeCacheItem item = newItem(itemClass);
        String key = itemClass.getName();
        Object value = item.getDefaultValue();
        if (item.isSave() && preferences.contains(key)) {
            // The preference key is the item's class name. A stored value of the other preference
            // type makes getInt or getString throw ClassCastException.
            value = item.getDataType() == RuntimeCacheItem.TYPE_INT ? preferences.getInt(key, 0) : preferences.getString(key, "");
        }
        values.put(itemClass, value);
        return value;
    }

    /**
     * Stores the value as the item's type: Integer (a number or numeric text) or String (its
     * text). Null resets the item to its default.
     */
    public synchronized void setValue(Class<? extends RuntimeCacheItem> itemClass, Object value) {
        if (value == null) {
            reset(itemClass);
            return;
        }
        RuntimeCacheItem item = newItem(itemClass);
        String key = itemClass.getName();
        if (item.getDataType() == RuntimeCacheItem.TYPE_INT) {
            // Text is parsed as an int, so "12" gives 12 and non-numeric text throws
            // NumberFormatException. A Double 3.9 becomes 3.
            int intValue = value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
            values.put(itemClass, intValue);
            if (item.isSave()) {
                preferences.edit().putInt(key, intValue).apply();
            }
        } else {
            values.put(itemClass, value.toString());
            if (item.isSave()) {
                preferences.edit().putString(key, value.toString()).apply();
            }
        }
    }

    public synchronized void reset(Class<? extends RuntimeCacheItem> itemClass) {
        values.remove(itemClass);
        // The preference is removed even for items that are not saved.
        preferences.edit().remove(itemClass.getName()).apply();
    }

    public synchronized void resetAll() {
        values.clear();
        preferences.edit().clear().apply();
    }

    private static RuntimeCacheItem newItem(Class<? extends RuntimeCacheItem> itemClass) {
        try {
            return itemClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(itemClass.getName(), e);
        }
    }
}
