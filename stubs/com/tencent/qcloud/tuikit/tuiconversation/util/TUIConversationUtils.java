// Stand-in for Tencent TUIKit (…tuiconversation.util.TUIConversationUtils): there is no chat screen on this host; logs the request.
package com.tencent.qcloud.tuikit.tuiconversation.util;

import android.util.Log;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

public class TUIConversationUtils {
    public static void startChatActivity(ConversationInfo info) {
        Log.i("TUIConversationUtils", "no chat service on this host: " + info.getId());
    }
}
