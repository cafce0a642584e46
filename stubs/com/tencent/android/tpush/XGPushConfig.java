// Stand-in for Tencent TPNS push (com.tencent.android.tpush.XGPushConfig): settings kept in memory; the device's token,
// made at the first registration and kept in the app's preferences for the install (empty before it).
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class XGPushConfig {
    private static final Map<String, String> settings = new HashMap<>();
    private static int badgeNum;

    public static String getToken(Context context) { return token(context, false); }

    /** The install's token; with create, made (a random 32 hex digits) and kept if there is none yet. */
    static synchronized String token(Context context, boolean create) {
        SharedPreferences prefs = context.getSharedPreferences("tpush.token", Context.MODE_PRIVATE);
        String token = prefs.getString("token", "");
        if (token.isEmpty() && create) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }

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
