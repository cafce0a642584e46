// Stand-in for XPopup (com.lxj.xpopup.XPopup): XPopup.Builder sets a popup's anchor, shadow, callback and size.
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class XPopup {
    public static class Builder {
        private final PopupInfo popupInfo = new PopupInfo();
        private final Context context;

        public Builder(Context context) { this.context = context; }

        public Builder atView(View atView) { popupInfo.atView = atView; return this; }

        public Builder hasShadowBg(Boolean hasShadowBg) { popupInfo.hasShadowBg = hasShadowBg; return this; }

        public Builder setPopupCallback(XPopupCallback callback) { popupInfo.xPopupCallback = callback; return this; }

        public Builder maxWidth(int maxWidth) { popupInfo.maxWidth = maxWidth; return this; }

        public Builder maxHeight(int maxHeight) { popupInfo.maxHeight = maxHeight; return this; }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.popupInfo = popupInfo;
            return popupView;
        }
    }
}
