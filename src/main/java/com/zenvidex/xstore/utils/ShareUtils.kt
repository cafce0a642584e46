/*
 * Shares a Bitmap to WeChat chat or WeChat Moments through the Umeng ShareAction builder, first
 * calling WxApiHelper.initApi with the same context. Every share uses one listener, which shows a
 * toast on success, cancel or error and does nothing on start.
 */
package com.zenvidex.xstore.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap

import com.kotlin.base.common.BaseApplication
import com.kotlin.base.ext.showContextToast
import com.zenvidex.xstore.wxapi.WxApiHelper
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

object ShareUtils {
    private fun init() {

    }

    init {
        init()
    }

    //分享回调
    private val shareListener = object : UMShareListener {
        override fun onResult(platform: SHARE_MEDIA) {
            BaseApplication.context.showContextToast("成功了")
        }

        override fun onCancel(platform: SHARE_MEDIA) {
            BaseApplication.context.showContextToast("取消了")
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            BaseApplication.context.showContextToast("失败")
        }

        override fun onStart(platform: SHARE_MEDIA) {

        }
    }

    fun shareToWeChatCircle(context: Context?, shareImage: Bitmap?) {
        WxApiHelper.initApi(context)
        shareMedia(SHARE_MEDIA.WEIXIN_CIRCLE, context, shareImage)
    }

    fun shareToWeChat(context: Context?, shareImage: Bitmap?) {
        WxApiHelper.initApi(context)
        shareMedia(SHARE_MEDIA.WEIXIN, context, shareImage)
    }

    /**
     * 将图片分享到指定平台
     * @param share_media 哪一个平台
     */
    fun shareMedia(share_media: SHARE_MEDIA?, context: Context?, shareImage: Bitmap?) {
        val image = com.umeng.socialize.media.UMImage(context, shareImage)
        // The context must be an Activity or null, since any other Context fails this cast. Unlike
        // the two WeChat helpers, this method does not call WxApiHelper.initApi.
        ShareAction(context as Activity?)
                .withMedia(image)
                .setPlatform(share_media)
                .setCallback(shareListener)
                .share()
    }
}
