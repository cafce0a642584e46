/*
 * Fixed build settings for this release build, with debugging turned off.
 */
package app.build;

public final class AppBuildInfo {
  public static final boolean isDebug = false;
  public static final String applicationId = "com.kotlin.purchasecenter";
  public static final String buildType = "release";
  public static final String flavor = "yxt";
}
