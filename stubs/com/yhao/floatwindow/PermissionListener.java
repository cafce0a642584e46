// Stand-in for FloatWindow (com.yhao.floatwindow.PermissionListener): whether the window may be shown.
package com.yhao.floatwindow;

public interface PermissionListener {
    void onSuccess();

    void onFail();
}
