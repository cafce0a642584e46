// Stand-in for AgentWeb (com.just.agentweb.IEventHandler): key handling in place of going back in the page history.
package com.just.agentweb;

import android.view.KeyEvent;

public interface IEventHandler {
    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean back();
}
