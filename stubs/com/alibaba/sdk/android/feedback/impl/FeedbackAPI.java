// Stand-in for Aliyun Feedback (com.alibaba.sdk.android.feedback.impl.FeedbackAPI): keeps its settings; there is no feedback service on this host.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import com.alibaba.sdk.android.feedback.util.FeedbackErrorCallback;
import java.util.concurrent.Callable;
import org.json.JSONObject;

public class FeedbackAPI {
    private static FeedbackErrorCallback errorCallback;
    private static Callable<?> leaveCallback;
    private static JSONObject appExtInfo;
    private static String defaultUserContactInfo;
    private static boolean translucent;
    private static float historyTextSize;
    private static int titleBarHeight;

    public static void init(Application application, String appKey, String appSecret) {}

    public static void addErrorCallback(FeedbackErrorCallback callback) { errorCallback = callback; }

    public static void addLeaveCallback(Callable<?> callback) { leaveCallback = callback; }

    public static void setAppExtInfo(JSONObject extInfo) { appExtInfo = extInfo; }

    public static void setDefaultUserContactInfo(String contactInfo) { defaultUserContactInfo = contactInfo; }

    public static void setTranslucent(boolean value) { translucent = value; }

    public static void setHistoryTextSize(float size) { historyTextSize = size; }

    public static void setTitleBarHeight(int height) { titleBarHeight = height; }
}
