// Stand-in for Tencent TPNS push (com.tencent.android.tpush.XGPushManager): no push service on this host: registering fails with a message;
// notification channels are real ones.
package com.tencent.android.tpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

public class XGPushManager {
    public static void registerPush(Context context, XGIOperateCallback callback) {
        if (callback != null) callback.onFail(null, -1, "no push service on this host");
    }

    public static void unregisterPush(Context context, XGIOperateCallback callback) {
        if (callback != null) callback.onSuccess(null, 0);
    }

    public static void createNotificationChannel(Context context, String channelId, String channelName, boolean enableVibration,
                                                 boolean enableLights, boolean enableSound, Uri soundUri) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableVibration(enableVibration);
        channel.enableLights(enableLights);
        if (!enableSound) channel.setSound(null, null);
        else if (soundUri != null) channel.setSound(soundUri, null);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }
}
