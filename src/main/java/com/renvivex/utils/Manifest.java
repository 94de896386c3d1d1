package com.renvivex.utils;

/**
 * 类占位符
 */
public final class Manifest {
}
