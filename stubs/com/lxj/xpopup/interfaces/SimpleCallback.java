// Stand-in for XPopup (com.lxj.xpopup.interfaces.SimpleCallback): an XPopupCallback with empty bodies.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public class SimpleCallback implements XPopupCallback {
    @Override public void onShow(BasePopupView popupView) {}
    @Override public void onDismiss(BasePopupView popupView) {}
}
