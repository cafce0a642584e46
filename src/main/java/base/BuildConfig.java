package base;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.kotlin.base";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "yxt";
    public static final String MOBILE_URL_A = "https://mobile.site-a.example/";
    public static final String MOBILE_URL_B = "https://mobile.site-b.example/";
    public static final String MOBILE_URL_C = "http://mobile.site-c.example/";
    public static final String WEB_URL = "https://www.site-b.example/";
    public static final String MOCK_URL = "http://mock.site-d.example/mock/";
    public static final String PASSPORT_URL_A = "https://passport.site-a.example/";
    public static final String PASSPORT_URL_B = "https://passport.site-b.example/";
    public static final String PASSPORT_URL_C = "http://passport.site-c.example/";
    public static final String GATEWAY_URL_A = "https://gateway.site-a.example/";
    public static final String GATEWAY_URL_B = "https://gateway.site-b.example/";
    public static final String GATEWAY_URL_C = "http://gateway.site-c.example/";
}
