// Stand-in for Tencent TPNS push (com.tencent.android.tpush.XGPushTextMessage): a message's title and content.
package com.tencent.android.tpush;

public class XGPushTextMessage {
    String title, content;

    public String getTitle() { return title; }

    public String getContent() { return content; }
}
