// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2.V2TIMManager): no IM service on this host, so login fails with a message.
package com.tencent.imsdk.v2;

public class V2TIMManager {
    private static final V2TIMManager INSTANCE = new V2TIMManager();

    public static V2TIMManager getInstance() { return INSTANCE; }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (callback != null) callback.onError(-1, "no IM service on this host");
    }
}
