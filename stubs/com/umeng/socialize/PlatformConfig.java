// Stand-in for the Umeng share SDK (com.umeng.socialize.PlatformConfig): keeps the WeChat keys and file provider.
package com.umeng.socialize;

public class PlatformConfig {
    private static String weixinId, weixinSecret, wxFileProvider;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static void setWXFileProvider(String authority) { wxFileProvider = authority; }
}
