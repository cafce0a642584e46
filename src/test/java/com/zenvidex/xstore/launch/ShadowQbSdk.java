package com.zenvidex.xstore.launch;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The X5 browser kernel (Tencent Browser Service) is not on this host: the served SDK's initX5Environment would ask
 * Tencent's configuration server (an outside host) to download it. Here it answers as the SDK does when no X5 kernel
 * can be had: the core is done and the X5 view is not available, so web pages use the system WebView.
 * Use with @Config(shadows = ShadowQbSdk.class, instrumentedPackages = "com.tencent.smtt.sdk.QbSdk").
 */
@Implements(QbSdk.class)
public class ShadowQbSdk {
    @Implementation
    protected static void initX5Environment(Context context, QbSdk.PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
