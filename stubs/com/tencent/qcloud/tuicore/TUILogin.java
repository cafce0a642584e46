// Stand-in for Tencent TUIKit (com.tencent.qcloud.tuicore.TUILogin): no IM service on this host, so login fails with a message.
package com.tencent.qcloud.tuicore;

import android.content.Context;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;

public class TUILogin {
    public static void login(Context context, int sdkAppId, String userId, String userSig, TUICallback callback) {
        if (callback != null) callback.onError(-1, "no IM service on this host");
    }
}
