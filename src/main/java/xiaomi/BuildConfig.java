package xiaomi;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.example.xiaomi";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.4.4.3.20250212_1141";
}
