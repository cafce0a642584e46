// Stand-in for Tencent TPNS push (com.tencent.android.tpush.XGPushBaseReceiver): the receiver the app extends; it hears the
// SDK's feedback broadcast of a shown notification (XGPushManager.deliverNotification) as onNotificationShowedResult.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    /**
     * Only the shown-notification feedback is handled here, so this stub never calls the register,
     * tag, message or click callbacks that the SDK's receiver dispatches.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (XGPushManager.ACTION_FEEDBACK.equals(intent.getAction())
                && intent.getIntExtra("feedback", 0) == XGPushManager.FEEDBACK_SHOWED) {
            XGPushShowedResult result = new XGPushShowedResult();
            result.title = intent.getStringExtra("title");
            result.content = intent.getStringExtra("content");
            onNotificationShowedResult(context, result);
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);
    public abstract void onUnregisterResult(Context context, int errorCode);
    public abstract void onSetTagResult(Context context, int errorCode, String tagName);
    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);
    public abstract void onSetAccountResult(Context context, int errorCode, String account);
    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);
    public abstract void onSetAttributeResult(Context context, int errorCode, String attributeName);
    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attributeName);
    public abstract void onQueryTagsResult(Context context, int errorCode, String tags, String operation);
    public abstract void onTextMessage(Context context, XGPushTextMessage message);
    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult result);
    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult result);
}
