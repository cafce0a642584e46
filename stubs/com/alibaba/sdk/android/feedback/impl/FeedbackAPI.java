// Stand-in for Aliyun Feedback (com.alibaba.sdk.android.feedback.impl.FeedbackAPI): keeps its settings; there is no feedback service on this host, so its page reports that through the error callback.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import com.alibaba.sdk.android.feedback.util.ErrorCode;
import com.alibaba.sdk.android.feedback.util.FeedbackErrorCallback;
import java.util.concurrent.Callable;
import org.json.JSONObject;

public class FeedbackAPI {
    private static Application application;
    private static FeedbackErrorCallback errorCallback;
    private static Callable<?> leaveCallback;
    private static JSONObject appExtInfo;
    private static String defaultUserContactInfo;
    private static boolean translucent;
    private static float historyTextSize;
    private static int titleBarHeight;

    public static void init(Application application, String appKey, String appSecret) { FeedbackAPI.application = application; }

    /** The SDK's feedback page loads from the Aliyun feedback service, which no run here can reach: reported through the error callback, as the SDK reports a page it can't load. */
    public static void openFeedbackActivity() {
        if (errorCallback != null) errorCallback.onError(application, "无法连接意见反馈服务", ErrorCode.NETWORK_ERROR);
    }

    public static void addErrorCallback(FeedbackErrorCallback callback) { errorCallback = callback; }

    public static void addLeaveCallback(Callable<?> callback) { leaveCallback = callback; }

    public static void setAppExtInfo(JSONObject extInfo) { appExtInfo = extInfo; }

    public static void setDefaultUserContactInfo(String contactInfo) { defaultUserContactInfo = contactInfo; }

    public static void setTranslucent(boolean value) { translucent = value; }

    public static void setHistoryTextSize(float size) { historyTextSize = size; }

    public static void setTitleBarHeight(int height) { titleBarHeight = height; }
}
