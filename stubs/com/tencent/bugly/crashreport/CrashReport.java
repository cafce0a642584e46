// Stand-in for Tencent Bugly's CrashReport (an outside crash-reporting service): reports stay on the device log.
package com.tencent.bugly.crashreport;

import android.util.Log;

public class CrashReport {
    public static void postCatchedException(Throwable thr) {
        Log.w("CrashReport", "caught exception", thr);
    }
}
