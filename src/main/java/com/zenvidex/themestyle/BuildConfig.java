package com.zenvidex.themestyle;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenvidex.themestyle";
  public static final String FLAVOR = "yxt";
  public static final String BUILD_TYPE = "release";
}
