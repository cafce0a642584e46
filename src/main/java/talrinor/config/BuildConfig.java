package talrinor.config;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.zenvidex.xstore.talrinor";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "yxt";
}
