// Stand-in for Tencent TPNS push (com.tencent.android.tpush.XGPushManager): registering answers as the SDK does on a
// device without a vendor channel: it succeeds, on the main thread, with the device's token (XGPushConfig.token: made
// here once per install and kept); notification channels are real ones. deliverNotification (not an SDK member) does what the SDK does when a
// notification message reaches the device: shows it and tells the app's receiver.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.atomic.AtomicInteger;

public class XGPushManager {
    /** The broadcast of a notification's feedback that the SDK sends the app's receiver (XGPushBaseReceiver). */
    public static final String ACTION_FEEDBACK = "com.tencent.android.xg.vip.action.FEEDBACK";
    static final int FEEDBACK_SHOWED = 2;
    private static final AtomicInteger notificationIds = new AtomicInteger();

    /**
     * A notification message arrives (what Tencent's push service would send): the SDK shows it on its channel with
     * the raw sound named by ringRaw (as android.resource://package/numeric id), then sends the feedback broadcast that
     * the app's receiver answers with onNotificationShowedResult. Returns the notification's id.
     */
    public static int deliverNotification(Context context, String title, String content, String channelId, String ringRaw) {
        Context app = context.getApplicationContext();
        int icon = app.getApplicationInfo().icon != 0 ? app.getApplicationInfo().icon : android.R.drawable.sym_def_app_icon;
        Notification.Builder builder = new Notification.Builder(app, channelId)
                .setContentTitle(title).setContentText(content).setSmallIcon(icon).setAutoCancel(true);
        int rawId = ringRaw == null ? 0 : app.getResources().getIdentifier(ringRaw, "raw", app.getPackageName());
        if (rawId != 0) builder.setSound(Uri.parse("android.resource://" + app.getPackageName() + "/" + rawId));
        int id = notificationIds.incrementAndGet();
        app.getSystemService(NotificationManager.class).notify(id, builder.build());
        app.sendBroadcast(new Intent(ACTION_FEEDBACK).setPackage(app.getPackageName())
                .putExtra("feedback", FEEDBACK_SHOWED).putExtra("title", title).putExtra("content", content));
        return id;
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        String token = XGPushConfig.token(context, true);
        if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(token, 0));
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
