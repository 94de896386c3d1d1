/*
 * Gives the current time as fractional seconds, so 1500 ms after the epoch reads 1.5.
 */
package com.renvivex.utils;

/**
 * 系统工具
 */
public final class S {
    /**
     * Now, in seconds since 1970, with the milliseconds as the fraction.
     */
    public static double getTimeStamp() {
        return System.currentTimeMillis() / 1000.0;
    }
}
