// Stand-in for Tencent TUIKit (com.tencent.qcloud.tuicore.interfaces.TUICallback).
package com.tencent.qcloud.tuicore.interfaces;

public abstract class TUICallback {
    public abstract void onSuccess();

    public void onError(int errorCode, String errorMessage) {}
}
