/*
 * Wraps the push SDK's static calls in one companion object so callers can set it up, register or
 * unregister the device, read the token and set the badge. Setup configures debug mode and vendor
 * push channels, then makes sure three notification channels exist and removes two older ones.
 * Channel checks and deletion go through the system NotificationManager, which offers channels
 * only from API 26; on older versions a channel counts as absent and nothing is deleted.
 * Registration results arrive later through callbacks that forward only success to the caller's
 * lambda.
 */
package com.zenvidex.xstore.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Build
import com.kotlin.base.common.BaseConstant
import com.zenvidex.xstore.R
import com.zenvidex.xstore.common.MainApplication
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager
import com.tencent.android.tpush.logging.TLogger

class PushConfig {
    /**
     * Named companion, so Kotlin callers write PushConfig.registerPush(...) while Java callers
     * reach it as PushConfig.PushApi.
     */
    companion object PushApi {
        /**
         * 反注册信鸽推送
         */
        fun unregisterPush(application: Context, method: () -> Unit) {
            // The lambda runs only from onSuccess; onFail has no body, so the caller gets no call
            // when unregistering fails.
            XGPushManager.unregisterPush(application, object : XGIOperateCallback {
                override fun onSuccess(data: Any, code: Int) {
                    method()
                }

                override fun onFail(data: Any?, code: Int, msg: String) {
                }
            })
        }

        /**
         * 注册信鸽推送（异步接口）
         */
        fun registerPush(application: Context, method: (Any) -> Unit) {
            // Returns at once; the SDK's success data reaches method later through
            // RegisterCallback.onSuccess.
            XGPushManager.registerPush(application, RegisterCallback(method))
        }

        /**
         * Adapts a Kotlin lambda to the SDK callback interface, handing the success data through
         * unchanged and ignoring failures.
         */
        class RegisterCallback(private val method: (Any) -> Unit) : XGIOperateCallback {
            override fun onSuccess(data: Any, code: Int) {
                method(data)
            }

            override fun onFail(data: Any?, code: Int, msg: String) {
            }
        }

        /**
         * The SDK value is a Java platform type; returning it as non-null String makes Kotlin
         * insert a null check, so a null token throws here.
         */
        fun getToken(application: Context): String {
            return XGPushConfig.getToken(application)
        }

        fun setBadge(context: Context, number: Int) {
            XGPushConfig.setBadgeNum(context, number)
        }

        fun resetBadge(context: Context) {
            XGPushConfig.resetBadgeNum(context)
        }


        /**
         * 初始化信鸽推送
         */
        fun initPush(applicationContext: Context) {
            // Debug logging follows the shared BaseConstant.DEBUG flag.
            XGPushConfig.enableDebug(applicationContext, BaseConstant.DEBUG)
            // 小米的ID
              XGPushConfig.setMiPushAppId(applicationContext, "YOUR_MI_PUSH_APP_ID")
               // 小米的Key
              XGPushConfig.setMiPushAppKey(applicationContext, "YOUR_MI_PUSH_APP_KEY")
                // 魅族的ID
              XGPushConfig.setMzPushAppId(applicationContext,  "")
               // 魅族的Key
              XGPushConfig.setMzPushAppKey(applicationContext,  "")
               // OPPO 推送
              XGPushConfig.setOppoPushAppId(applicationContext,  "YOUR_OPPO_PUSH_APP_ID")
               XGPushConfig.setOppoPushAppKey(applicationContext,  "YOUR_OPPO_PUSH_APP_KEY")
             XGPushConfig.enableOtherPush(applicationContext, true)
            // Each channel is created only when missing, so repeated setup calls leave existing
            // channels alone; below API 26 hasChannel is false and creation is left to the SDK
            // every time.
            if (!hasChannel(applicationContext, "channel_id_common")) {
               XGPushManager.createNotificationChannel(applicationContext, "channel_id_common", MainApplication.instance.getString(R.string.application_name) + "通用消息", true, true, false, null);
            }
            if (!hasChannel(applicationContext, "channel_id_register")) {
                XGPushManager.createNotificationChannel(applicationContext, "channel_id_register", MainApplication.instance.getString(R.string.application_name) + "客户注册消息", true, true, false, null);
            }
            if (!hasChannel(applicationContext, "channel_id_order")) {
                XGPushManager.createNotificationChannel(applicationContext, "channel_id_order", MainApplication.instance.getString(R.string.application_name) + "订单消息", true, true, false, null);
            }
            //删除旧通道
            deleteChannel(applicationContext, "channel_id_xstore_msg");
            // deleteChannel acts only on a matching id, so ids already removed cost nothing on
            // later runs.
            deleteChannel(applicationContext, "default_msg");
        }

        /**
         * 创建通知渠道
         *
         * @param context      上下文
         * @param channelId    渠道的id
         * @param channelName  渠道的名字
         * @param vibration    震动提醒
         * @param enableLights 亮灯提醒
         * @param setSound     是否设置通知铃声（当前未使用）
         * @param soundUri     铃声的Uri（当前未使用）
         */
        fun createChannel(context: Context, channelId: String, channelName: String?, vibration: Boolean, enableLights: Boolean, setSound: Boolean, soundUri: Uri?) {
            // NotificationChannel exists only from API 26, so older versions just log and return.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                TLogger.ii("XGPushManager", "CreateNotificationChannel SDK < 26")
                return
            }
            // Importance is always high; Android keeps the original importance if this id already
            // exists.
            val notificationChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.enableVibration(vibration)
            notificationChannel.enableLights(enableLights)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
        }

        /**
         * 删除渠道
         *
         * @param context   上下文
         * @param channelId 渠道的id
         */
        fun deleteChannel(context: Context, channelId: String) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val notificationChannelList = notificationManager.notificationChannels
                // Deletes the first channel whose id equals channelId exactly; with no match
                // nothing changes.
                for (channel in notificationChannelList) {
                    if ((channel as NotificationChannel).id == channelId) {
                       channel.id
                        notificationManager.deleteNotificationChannel(channelId)
                        break
                    }
                }
            }
        }

        /**
         * 是否存在指定通道
         */
        fun hasChannel(context: Context, channelId: String): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val notificationChannels = notificationManager.notificationChannels
                // The list is treated as nullable; inside the inline forEach, return true leaves
                // hasChannel directly on the first match.
                notificationChannels?.forEach {
                    if (it.id == channelId) {
                        return true
                    }
                }
            }
            return false
        }
    }
}
