package sharing

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.kotlin.business.data.share.MiniShareData

import java.io.File

/**
 * 微信分享
 * */
interface WxShareService {

    // 注册微信
    fun register(cxt: Context)

    // 判断安装微信
    fun isWXAppInstalled(context: Context): Boolean

    // 发送文字分享
    fun sendTextToWX(isTimelineCb: Boolean = false, text: String): Boolean

    // 微信分享 链接地址
    fun sendWebPageToWX(isTimelineCb: Boolean = false, webpageUrl: String, image:Bitmap, title:String,description:String ): Boolean

    // 微信分享 分享图片
    fun shareImage(context: Context,  shareImage: Bitmap)

    // 微信保存 分享图片
    fun saveShareImage(context: Context,  shareImage: Bitmap)

    // 微信 分享 文件
    fun shareFile(
        context: Activity,
        uri: Uri, fileName: String
    ): Boolean

    // 微信分享 本地文件 pdf / excel / docx等
    fun shareLocalFile(
        context: Activity,
        file: File
    ): Boolean

    // 小程序分享 到 session 会话
    fun shareMiniDataToSession(miniShareData: MiniShareData)
    // 小程序分享
    fun shareMiniData(miniShareData: MiniShareData)

    // 小程序分享 到 timeline 朋友圈
    fun shareMiniDataToTimeline(miniShareData: MiniShareData)
}
