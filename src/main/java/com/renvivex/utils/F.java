/*
 * Groups stateless conversion helpers. Date formats epoch seconds, Json turns an org.json array of
 * objects into plain Java maps and lists, and Base64 encodes bytes to ASCII. None of them keeps
 * state between calls.
 */
package com.renvivex.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 格式转换工具
 */
public final class F {

    public static final class Date {
        /**
         * Formats a time given in seconds since 1970 in the default time zone.
         */
        public static String format(double seconds, String pattern) {
            // Seconds are multiplied by 1000 and truncated to whole milliseconds, so 1.5 gives
            // 1500 ms. A new SimpleDateFormat on each call means no instance is shared between
            // threads.
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new java.util.Date((long) (seconds * 1000)));
        }
    }

    public static final class Json {
        /**
         * Each object of the array becomes a HashMap; nested objects and arrays become Map and List,
         * JSON null becomes null.
         */
        public static List<Map<String, Object>> jsonArray2List(JSONArray array) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Every element must be a JSONObject. A number, a string or a JSON null element
                // throws ClassCastException here.
                list.add(toMap((JSONObject) array.opt(i)));
            }
            return list;
        }

        private static Map<String, Object> toMap(JSONObject object) {
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toValue(object.opt(key)));
            }
            return map;
        }

        /**
         * Recurses through nested objects and arrays. Strings, numbers and booleans pass through
         * as org.json returns them.
         */
        private static Object toValue(Object value) {
            if (value instanceof JSONObject) {
                return toMap((JSONObject) value);
            }
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(toValue(array.opt(i)));
                }
                return list;
            }
            if (value == JSONObject.NULL) {
                return null;
            }
            return value;
        }
    }

    public static final class Base64 {
        private static final char[] CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

        /**
         * Standard Base64 with '=' padding and no line breaks, as ASCII bytes.
         */
        public static byte[] base64Encode(byte[] data) {
            // Every started group of 3 input bytes yields 4 characters, so 5 bytes give (5 + 2) /
            // 3 * 4 = 8 and an empty array gives an empty result.
            byte[] out = new byte[(data.length + 2) / 3 * 4];
            for (int i = 0, o = 0; i < data.length; i += 3, o += 4) {
                // Packs up to three bytes into a 24-bit number; masking with 0xff keeps negative
                // bytes from filling the high bits.
                int n = (data[i] & 0xff) << 16;
                if (i + 1 < data.length) n |= (data[i + 1] & 0xff) << 8;
                if (i + 2 < data.length) n |= data[i + 2] & 0xff;
                out[o] = (byte) CHARS[n >> 18 & 63];
                out[o + 1] = (byte) CHARS[n >> 12 & 63];
                // With one byte left, the last two characters are '='; with two bytes left, only
                // the last one is.
                out[o + 2] = i + 1 < data.length ? (byte) CHARS[n >> 6 & 63] : (byte) '=';
                out[o + 3] = i + 2 < data.length ? (byte) CHARS[n & 63] : (byte) '=';
            }
            return out;
        }
    }
}
