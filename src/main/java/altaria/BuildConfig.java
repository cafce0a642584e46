package altaria;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.kotlin.altaria";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "yxt";
}
