package com.kotlin.base.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.ResultCallback
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.regex.Pattern
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 *@Description: 一个文件的工具类
 */
object FileUtils {

    /** 把文本追加到 dirPath/fileName（目录不存在时先建），用于按天写的请求异常日志 */
    fun saveFile(content: String, fileName: String, dirPath: String) {
        val dir = File(dirPath)
        if (!dir.exists()) dir.mkdirs()
        File(dir, fileName.trimStart('/')).appendText(content + "\n")
    }

    /** 保存到系统相册（Pictures 目录）并通知媒体库；失败返回 false */
    fun saveImageToGallery(bitmap: Bitmap, fileName: String, format: Bitmap.CompressFormat): Boolean = try {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        val file = File(dir, fileName.trimStart('/'))
        FileOutputStream(file).use { bitmap.compress(format, 100, it) }
        MediaScannerConnection.scanFile(BaseApplication.context, arrayOf(file.absolutePath), null, null)
        true
    } catch (e: Exception) {
        false
    }

    /** 下载文件保存的目录（应用的 Download 目录，不存在时先建）；不可用时为 null。fileName 是之后拼在目录后的文件名 */
    fun findFile(fileName: String): String? {
        val dir = BaseApplication.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: return null
        if (!dir.exists() && !dir.mkdirs()) return null
        return dir.absolutePath
    }

    /** 后台下载 url 到 dirPath + fileName，结果在主线程回调 */
    fun download(context: Context, url: String?, dirPath: String, fileName: String, callback: ResultCallback?) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            val ok = try {
                OkHttpClient().newCall(Request.Builder().url(url!!).build()).execute().use { response ->
                    val body = response.body
                    if (!response.isSuccessful || body == null) {
                        false
                    } else {
                        File(dirPath + fileName).outputStream().use { body.byteStream().copyTo(it) }
                        true
                    }
                }
            } catch (e: Exception) {
                false
            }
            main.post { if (ok) callback?.onSuccess() else callback?.onFailure() }
        }.start()
    }

    private val install_request_code = 291

    private val query_pattern  /// url中查询参数的pattern
            = Pattern.compile("\\S*[?]\\S*")

    /**
     * 拷贝文件
     * @param source
     * @param target
     */
    fun copyFile(source: File, target: File) {
        var `in`: FileInputStream? = null
        var out: FileOutputStream? = null
        try {
            `in` = FileInputStream(source)
            out = FileOutputStream(target)
            val buffer = ByteArray(1024)
            var len: Int
            // 将内容写入文件
            while ((`in`.read(buffer).also { len = it }) > 0) {
                out.write(buffer, 0, len)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                `in`?.close()
                out?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 获取父目录路径（包含末尾的分隔符），没有分隔符时返回空串
     */
    fun getParentPath(filePath: String?): String? {
        if (filePath == null || filePath.isEmpty()) {
            return filePath
        }
        val index = filePath.lastIndexOf(File.separator)
        // "a/b/c.txt" gives "a/b/". A path with no separator gives "". Null or empty input is
        // returned as is.
        return if (index == -1) "" else filePath.substring(0, index + 1)
    }

    /**
     * 获取文件名 file:/storage/emulated/0/Android  eg: Android
     */
    fun getFileName(path: String): String {
        var separator_index: Int /// 路径的最后一个分隔的位置
        separator_index = -1
        // Only '/' is searched. A path with no '/' is returned whole, and a trailing '/' gives
        // "".
        for (i in path.length - 1 downTo 0) {
            if (path[i] == '/') {
                separator_index = i
                break
            }
        }
        return path.substring(separator_index + 1, path.length)
    }

    /**
     * 获取文件拓展类型名
     */
    fun getFileExtension(path: String): String {
        var dot_index: Int  /// 路径中最后一个'.'的位置
        dot_index = -1
        for (i in path.length - 1 downTo 0) {
            if (path[i] == '.') {
                dot_index = i
                break
            }
        }
        // The result keeps the dot and reads to the end of the path, so "a/b.tar.gz" gives
        // ".gz" and "a.b/c" gives ".b/c". A path with no '.' starts the substring at -1 and
        // throws StringIndexOutOfBoundsException.
        return path.substring(dot_index, path.length)
    }

    fun generateRandomName(path: String): String {
        var s = ""
        for (i in 0..3) {
            // Math.random() is in [0,1), so this yields 97..122, that is 'a'..'z'.
            // "x/photo.jpg" becomes something like "qkzb_photo.jpg".
            s += ((Math.random() * 26) + 97).toInt().toChar()
        }
        s = s + "_" + getFileName(path)
        return s
    }

    fun getFileSize(filename: String?): Long {
        // -1 means the path is missing or is a directory.
        var fileSize = -1L
        val file = File(filename)
        if (file.exists() && file.isFile) {
            fileSize = file.length()
        } else {
            println("文件不存在")
        }
        return fileSize
    }

    /**
     * 生成文件名
     * @param path
     * @return
     */
    fun hashPathKey(path: String): String {
        var separator_index: Int  /// 路径的最后一个分隔的位置
        separator_index = path.length - 1
        while (separator_index >= 0) {
            if (path[separator_index] == '/') break
            separator_index--
        }
        // hashCode can be negative, so the key may start with '-', for example "-1234.png".
        // Like getFileExtension, this throws when the path has no '.'.
        return path.hashCode().toString() + getFileExtension(path)
    }

    fun buildUniqueName(name: String, path: String): String {
        // The name "img" with the path "a/p.png" gives "img_" + hash + ".png".
        return name + "_" + hashPathKey(path)
    }

    /**
     * 取 url 中最后一个“/”之后的部分
     */
    fun getNameFromUrl(url: String?): String? {
        // A url with no '/' is returned whole.
        return url?.substringAfterLast("/")
    }

    /**
     * This is the request code passed to startActivityForResult when sending the user to the
     * unknown-sources settings.
     */
    val installRequestCodeValue: Int
        get() = install_request_code

    fun loadBitmapSized(
        context: Context,
        url: String,
        w: Int = 200,
        h: Int = 200,
        method: (Bitmap?) -> Unit
    ) {
        Glide.with(context)
            .asBitmap()
            .load(url)
            .listener(object : RequestListener<Bitmap?> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any?,
                    target: com.bumptech.glide.request.target.Target<Bitmap?>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide pass the failure on to its target. The method
                    // callback is never called on failure.
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap, model: Any,
                    target: com.bumptech.glide.request.target.Target<Bitmap?>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    method(resource)
                    return true
                }
            }).submit(w, h)
    }

    public fun loadBitmapSync(context: Context, url: String, w: Int = 200, h: Int = 200): Bitmap? {
        return Glide.with(context).asBitmap()
            .load(url)
            .submit(w, h)
            .get()
    }

    /**
     * 获取到FileProvider的uri  Android 7.0新特性
     *
     * @param context
     * @param file
     * @return
     */
    fun getFileUri(context: Context, file: File): Uri? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { ///如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
            // The authority must equal the FileProvider authority declared in the manifest, or
            // getUriForFile throws IllegalArgumentException.
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
    }

    /**
     * url 转 Name
     * 判断是否包含参数
     * 若存在,则解析得到该文件的文件类型;
     * 若不存在,直接解析得到该文件的文件类型
     */
    fun parseUrlName(url: String?): String? {
        if (url == null || url.isEmpty()) {
            return null
        }
        val pattern = patternValue
        var type: String
        val split: Array<String> = url.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val name: String = split[split.size - 1]
        val matcherUrl = pattern.matcher(url)
        // The pattern is matched against the whole url. Any non-blank run that contains '?'
        // counts as a query, and the name is cut at the first '?'.
        if (matcherUrl.find()) { ///若存在参数
            val strings: Array<String> = name.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val s = strings[0]
            val split2: Array<String> = s.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // This takes the piece after the last dot of the name, so "pic.jpg?x=1" gives
            // "jpg" and "a.tar.gz" gives "gz". A name with no dot gives the whole name.
            type = split2[split2.size - 1]
        } else {
            val split1: Array<String> = name.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            type = split1[split1.size - 1]
        }
        return type
    }


    val patternValue: Pattern
        get() = query_pattern


    /**
     * glide 保存文件到本地
     */
    fun saveImageFromUrl(
        url: String,
        callback: ((String) -> Unit)? = null
    ) {
        Glide.with(BaseApplication.context)
            .asFile()
            .load(url)
            .listener(object : RequestListener<File?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: com.bumptech.glide.request.target.Target<File?>,
                    isFirstResource: Boolean,
                ): Boolean {
                    e?.printStackTrace()
                    // Failures are only logged and the callback is not invoked, so callers get
                    // no signal on error.
                    return true
                }

                override fun onResourceReady(
                    resource: File,
                    model: Any,
                    target: com.bumptech.glide.request.target.Target<File?>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean {
                    if (resource != null) {
                        /** 系统相册目录 */
                        val galleryPath: String = Environment.getExternalStorageDirectory()
                            .absolutePath + "/xstore"
                        // The millisecond timestamp keeps names apart across saves. Two saves
                        // in the same millisecond would share a file.
                        val fileName: String = "xstore_" + System.currentTimeMillis() + ".jpeg"
                        /** 创建目录 */
                        val appDir = File(galleryPath)
                        if (!appDir.exists()) {
                            appDir.mkdirs()
                        }

                        // copyFile logs errors instead of throwing them, so the copied file is
                        // checked before the scan and the callback below run.
                        val savedFile = File(appDir, fileName)
                        copyFile(resource, savedFile)
                        if (!savedFile.exists() || savedFile.length() != resource.length()) {
                            return true
                        }
                        //通知图库更新
                        MediaScannerConnection.scanFile(
                            BaseApplication.context,
                            arrayOf("${galleryPath}/$fileName"),
                            arrayOf("image/jpeg"),
                            null
                        )
                        callback?.invoke("${galleryPath}/$fileName")
                    }
                    return true
                }

            })
            .submit()
    }

    /**
     * glide 加载图片为 Bitmap
     */
    public fun loadBitmap(
        url: String,
        callback: ((Bitmap) -> Unit)? = null
    ) {
        Glide.with(BaseApplication.context)
            .asBitmap()
            .load(url)
            .listener(object : RequestListener<Bitmap?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: com.bumptech.glide.request.target.Target<Bitmap?>,
                    isFirstResource: Boolean
                ): Boolean {
                    e?.printStackTrace()
                    return true
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: com.bumptech.glide.request.target.Target<Bitmap?>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    if (resource == null) {
                        return true
                    }
                    // The callback runs only on a successful load with a non-null bitmap.
                    callback?.invoke(resource)
                    return true
                }

            }).submit()
    }


    fun installApk(
        filename: String,
        context: Context
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val packageManager = context.packageManager
            // From API 26 installing needs the "install unknown apps" permission. Without it,
            // the user is sent to the settings screen for this package instead.
            val b = packageManager.canRequestPackageInstalls()
            if (b) {
                val apkFile = File(filename)
                val intent = Intent()
                // NEW_TASK allows starting from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.action = Intent.ACTION_VIEW
                val uri = getFileUri(context, apkFile)
                intent.setDataAndType(uri, "application/vnd.android.package-archive")
                "要安装的apk路径为==" + uri?.path!!
                context.startActivity(intent)
            } else {
                val uri = Uri.parse("package:" + context.packageName)
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)
                if (context is Activity) {
                    context.setResult(Activity.RESULT_OK)
                    // Using the request code lets the Activity recognise the return from
                    // settings in onActivityResult.
                    context.startActivityForResult(intent, installRequestCodeValue)
                } else {
                    context.startActivity(intent)
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { ///如果SDK版本>=24，即：Build.VERSION.SDK_INT >=24
            val apkFile = File(filename)
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.action = Intent.ACTION_VIEW
            val uri = getFileUri(context, apkFile)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            "要安装的apk路径为==" + uri?.path!!
            context.startActivity(intent)
        } else {
            val apkFile = File(filename)
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(getFileUri(context, apkFile), "application/vnd.android.package-archive")
            context.startActivity(intent)
        }
    }


    @Throws(IOException::class)
    fun readFileBytes(filename: String?): ByteArray? {
        // A null filename makes File throw NullPointerException before the existence check.
        val file = File(filename)
        if (!file.exists()) {
            throw FileNotFoundException(filename)
        }
        // The buffer is presized to the file length. toInt() truncates lengths above
        // Int.MAX_VALUE.
        val bos = ByteArrayOutputStream(file.length().toInt())

        /** bis 缓冲输入流 */
        var `in`: BufferedInputStream? = null
        try {
            `in` = BufferedInputStream(FileInputStream(file))
            val buffSize = 1024
            val buffer = ByteArray(buffSize)
            while (true) {
                val len = `in`.read(buffer, 0, buffSize)
                if (-1 == len) {
                    break
                }
                bos.write(buffer, 0, len)
            }
            return bos.toByteArray()
        } catch (e: IOException) {
            e.printStackTrace()
            // The error is logged and then rethrown, so callers still see the IOException.
            throw e
        } finally {
            try {
                bos.close()
                `in`?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            bos.close()
        }
    }
}
