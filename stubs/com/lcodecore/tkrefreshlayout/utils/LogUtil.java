// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout.utils.LogUtil): logs under its tag.
package com.lcodecore.tkrefreshlayout.utils;

import android.util.Log;

public class LogUtil {
    public static void i(String msg) { Log.i("TwinklingRefreshLayout", msg); }
}
