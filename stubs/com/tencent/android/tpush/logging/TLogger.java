// Stand-in for Tencent TPNS push (com.tencent.android.tpush.logging.TLogger): logs to logcat.
package com.tencent.android.tpush.logging;

import android.util.Log;

public class TLogger {
    public static void ii(String tag, String msg) { Log.i(tag, msg); }
}
