/*
 * Plays a voice cue after the SDK shows a notification, choosing it by keywords in the
 * notification text, with each kind gated by its own user setting. onNotificationShowedResult is
 * the only callback that does work; the others are empty.
 */
package com.zenvidex.xstore.push

import android.content.Context
import com.kotlin.base.utils.PushSettingManager
import com.kotlin.business.ability.play.SoundPlayer
import com.zenvidex.xstore.R
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage

class TencentPushReceiver : XGPushBaseReceiver() {
    companion object {
        const val TAG = "TencentPushReceiver"
    }

    override fun onNotificationShowedResult(context: Context?, xgPushShowedResult: XGPushShowedResult?) {
        var msg = xgPushShowedResult?.content
        // Missing or empty content becomes the callback name, which matches no keyword below, so
        // no sound plays.
        if (msg.isNullOrEmpty()) msg = "onNotificationShowedResult"
        if (context == null) return
        // Exceptions from parsing or playback are caught and ignored, so unexpected text only
        // skips the cue.
        try {
            // Keywords are tested in order and the first match wins, so text holding both order
            // and amount keywords plays only the new-order sound.
            if (msg.contains("商城订单")) {
                // return ends the whole callback, so a disabled kind plays nothing.
                if (!PushSettingManager.isNewOrderVoicePushEnabled()) return
                SoundPlayer.getInstance().playRaw(context, R.raw.new_order_new)
            } else if (msg.contains("收款金额")) {
                if (!PushSettingManager.isOrderReceiveVoicePushEnabled()) return
                // The amount sits between the last “ and the trailing 元”
                val money = msg.substring(msg.lastIndexOf("“") + 1, msg.lastIndexOf("元”"))
                SoundPlayer.getInstance().playAmount(context, money)
            } else if (msg.contains("新客户注册")) {
                if (!PushSettingManager.isClientRegisterVoicePushEnabled()) return
                SoundPlayer.getInstance().playRaw(context, R.raw.new_register)
            }
        } catch (e: Exception) {

        }
    }

    override fun onNotificationClickedResult(context: Context?, xgPushClickedResult: XGPushClickedResult?) {
        val msg = xgPushClickedResult?.content

    }

    override fun onSetAttributeResult(context: Context?, errorCode: Int, attributeName: String?) {
    }

    override fun onTextMessage(context: Context?, message: XGPushTextMessage?) {

    }

    override fun onRegisterResult(context: Context?, errorCode: Int, message: XGPushRegisterResult?) {

    }

    override fun onDeleteTagResult(context: Context?, errorCode: Int, tagName: String?) {

    }

    override fun onQueryTagsResult(context: Context?, errorCode: Int, tags: String?, operation: String?) {

    }

    override fun onDeleteAttributeResult(context: Context?, errorCode: Int, attributeName: String?) {

    }

    override fun onSetTagResult(context: Context?, errorCode: Int, tagName: String?) {

    }

    override fun onDeleteAccountResult(context: Context?, errorCode: Int, account: String?) {

    }

    override fun onUnregisterResult(context: Context?, errorCode: Int) {

    }

    override fun onSetAccountResult(context: Context?, errorCode: Int, account: String?) {

    }
}
