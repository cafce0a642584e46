// Stand-in for Tencent TPNS push (com.tencent.android.tpush.XGPushConfig): settings kept in memory; no token without the push service.
package com.tencent.android.tpush;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

public class XGPushConfig {
    private static final Map<String, String> settings = new HashMap<>();
    private static int badgeNum;

    public static String getToken(Context context) { return ""; }

    public static void setBadgeNum(Context context, int number) { badgeNum = number; }

    public static void resetBadgeNum(Context context) { badgeNum = 0; }

    public static void enableDebug(Context context, boolean debug) { settings.put("debug", String.valueOf(debug)); }

    public static void enableOtherPush(Context context, boolean enable) { settings.put("otherPush", String.valueOf(enable)); }

    public static void setMiPushAppId(Context context, String id) { settings.put("miAppId", id); }

    public static void setMiPushAppKey(Context context, String key) { settings.put("miAppKey", key); }

    public static void setMzPushAppId(Context context, String id) { settings.put("mzAppId", id); }

    public static void setMzPushAppKey(Context context, String key) { settings.put("mzAppKey", key); }

    public static void setOppoPushAppId(Context context, String id) { settings.put("oppoAppId", id); }

    public static void setOppoPushAppKey(Context context, String key) { settings.put("oppoAppKey", key); }
}
