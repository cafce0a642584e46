// Stand-in for Tencent Bugly's CrashReport (an outside crash-reporting service): reports stay on the device log.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class CrashReport {
    private static String userId;

    public static void postCatchedException(Throwable thr) {
        Log.w("CrashReport", "caught exception", thr);
    }

    /**
     * Ignores the context, debug flag and strategy, so the strategy's callback is never called;
     * Bugly's own init installs crash capture that uses them.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        Log.i("CrashReport", "crash reporting on the device log (app " + appId + ")");
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /** What the app tells the crash reporter about the device and process. */
    public static class UserStrategy {
        private boolean uploadProcess = true;
        private String deviceID;
        private String deviceModel;
        private CrashHandleCallback crashHandleCallback;

        public UserStrategy(Context context) {
        }

        public boolean getUploadProcess() { return uploadProcess; }

        public void setUploadProcess(boolean uploadProcess) { this.uploadProcess = uploadProcess; }

        public String getDeviceID() { return deviceID; }

        public void setDeviceID(String deviceID) { this.deviceID = deviceID; }

        public String getDeviceModel() { return deviceModel; }

        public void setDeviceModel(String deviceModel) { this.deviceModel = deviceModel; }

        public void setCrashHandleCallback(CrashHandleCallback callback) { this.crashHandleCallback = callback; }
    }

    /** Extra data the app attaches to a crash report. */
    public static class CrashHandleCallback {
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }
}
