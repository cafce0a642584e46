// Stand-in for Tencent TPNS push (com.tencent.android.tpush.XGPushRegisterResult): the token a registration got.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    String token;

    public String getToken() { return token; }
}
