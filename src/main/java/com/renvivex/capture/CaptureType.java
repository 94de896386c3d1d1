/*
 * Integer mode constants: crop to size, limit longest side, or keep original.
 */
package com.renvivex.capture;

public final class CaptureType {
    public final static int Size = 0;
    public final static int MaxBorder = 1;
    public final static int Origin = 2;
}
