// Stand-in for Tencent TUIKit (…tuiconversation.bean.ConversationInfo): a conversation's id and title.
package com.tencent.qcloud.tuikit.tuiconversation.bean;

public class ConversationInfo {
    private String id, title;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }
}
