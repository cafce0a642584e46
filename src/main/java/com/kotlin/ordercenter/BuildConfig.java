package com.kotlin.ordercenter;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.kotlin.ordercenter";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yxt";
}
