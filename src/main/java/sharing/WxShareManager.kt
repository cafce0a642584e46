/*
 * Forwards each WxShareService call to one delegate installed through setManager, so setManager
 * must run before sharing. With no delegate, register and the image methods do nothing, the file
 * methods return false, and the rest throw NullPointerException.
 */
package sharing

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.kotlin.business.data.share.MiniShareData

import java.io.File

/**
 * 实现 控制层 门面
 * */
object WxShareManager :  WxShareService {
    /**
     * Null until setManager runs. A later setManager call replaces the earlier delegate.
     */
    private var manager: WxShareService? = null

    fun setManager(wXManager: WxShareService) {
        manager = wXManager
    }

    override fun register(cxt: Context) {
        manager?.apply {
            // Passes the application context rather than cxt, so the delegate gets the application
            // context even when an Activity is passed in.
            register(cxt.applicationContext)
        }
    }

    override fun shareMiniData(miniShareData: MiniShareData) {
        manager!!.shareMiniData(miniShareData)
    }

    override fun shareMiniDataToSession(miniShareData: MiniShareData) {
        manager!!.shareMiniDataToSession(miniShareData)
    }

    override fun shareMiniDataToTimeline(miniShareData: MiniShareData) {
        manager!!.shareMiniDataToTimeline(miniShareData)
    }

    override fun saveShareImage(context: Context, shareImage: Bitmap) {
        manager?.apply {
            saveShareImage(context, shareImage)
        }
    }
    override fun shareImage(context: Context, shareImage: Bitmap) {
        manager?.apply {
            shareImage(context, shareImage)
        }
    }

    override fun sendTextToWX(isTimelineCb: Boolean, text: String): Boolean {
        return manager!!.sendTextToWX(isTimelineCb, text)
    }

    override fun sendWebPageToWX(isTimelineCb: Boolean, webpageUrl: String, image: Bitmap, title: String, description: String): Boolean {
        return manager!!.sendWebPageToWX(isTimelineCb, webpageUrl, image, title, description)
    }

    /**
     * Returns false, with no exception, when no delegate is set.
     */
    override fun shareFile(context: Activity, uri: Uri, fileName: String): Boolean {
        return manager?.shareFile(context, uri, fileName) ?: false
    }

    override fun shareLocalFile(context: Activity, file: File): Boolean {
        return manager?.shareLocalFile(context, file) ?: false
    }

    /**
     * Unlike the file methods, this throws NullPointerException instead of returning false when no
     * delegate is set.
     */
    override fun isWXAppInstalled(context: Context): Boolean {
        return manager?.isWXAppInstalled(context)!!
    }

}
