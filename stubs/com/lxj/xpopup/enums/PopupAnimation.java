// Stand-in for XPopup (com.lxj.xpopup.enums.PopupAnimation): where a popup's content slides in from.
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    TranslateFromLeft, TranslateFromRight, TranslateFromTop, TranslateFromBottom, NoAnimation
}
