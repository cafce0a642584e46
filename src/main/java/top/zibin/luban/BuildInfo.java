/*
 * Constant build settings for this package: a release build, debugging off; callers inline these
 * compile-time values.
 */
package top.zibin.luban;

public final class BuildInfo {
  public static final boolean isDebug = false;
  public static final String applicationId = "top.zibin.luban";
  public static final String buildType = "release";
  public static final String flavor = "yxt";
}
