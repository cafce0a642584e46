// Stand-in for XPopup (com.lxj.xpopup.core.PopupInfo): what XPopup.Builder set on a popup.
package com.lxj.xpopup.core;

import android.view.View;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    public View atView;
    public Boolean hasShadowBg = true;
    public XPopupCallback xPopupCallback;
    public int maxWidth;
    public int maxHeight;
    public boolean autoDismiss = true;
}
