// Stand-in for XPopup (com.lxj.xpopup.interfaces.XPopupCallback): told when a popup shows and dismisses.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {
    default void onCreated(BasePopupView popupView) {}
    void onShow(BasePopupView popupView);
    void onDismiss(BasePopupView popupView);
}
