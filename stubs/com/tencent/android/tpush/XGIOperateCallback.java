// Stand-in for Tencent TPNS push (com.tencent.android.tpush.XGIOperateCallback): the result of a push operation.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);
    void onFail(Object data, int errCode, String msg);
}
