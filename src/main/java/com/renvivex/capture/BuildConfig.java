package com.renvivex.capture;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
