/*
 * Works on bitmaps and image files: fixes EXIF orientation for picked media, crops to a square,
 * thresholds to black and white, shrinks to a size budget, and moves images to and from Base64
 * strings and disk. compressImages uses MediaPathHelper to find each item's file, reads its EXIF
 * angle, and for rotated images calls rotateAndSave, which writes a new file under
 * BaseConstant.IMAGEDIR through saveBitmap and points the item at it. Most failures surface as
 * null or false results rather than exceptions.
 */
package com.kotlin.base.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Environment
import android.text.TextUtils
import android.util.Base64
import com.kotlin.base.common.BaseConstant
import com.luck.picture.lib.entity.LocalMedia
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

object ImageUtils {
    /**
     * 校正图片旋转角度
     *
     * @param data
     */
    fun compressImages(data: List<LocalMedia>): MutableList<LocalMedia> {
        // The same LocalMedia objects come back in their input order; only rotated ones have their
        // path replaced by the new file.
        val compressedImages = ArrayList<LocalMedia>()
        for (image in data) {
            val path = MediaPathHelper.getAvailableMediaPath(image)
            val rotate = getExifRotation(path)
            if (rotate == 0) {
                compressedImages.add(image)
                continue
            } else
                image.path = rotateAndSave(path!!, rotate)
            compressedImages.add(image)
        }
        return compressedImages
    }

    /** 图片 EXIF 中记录的旋转角度（0/90/180/270），读不到时为 0 */
    private fun getExifRotation(path: String?): Int = try {
        // A null path throws at path!! and lands in the catch, so it too gives 0.
        when (ExifInterface(path!!).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: Exception) {
        0
    }
    /**
     * 将图片处理为正方形（等比缩放/移除多余边沿）
     *
     * @param bitmap
     * @param edgeLength
     * @return
     */
    fun centerCropToSquare(bitmap: Bitmap?, edgeLength: Int): Bitmap? {
        // A null bitmap or a non-positive edge gives null rather than an exception.
        if (null == bitmap || edgeLength <= 0) {
            return null
        }

        val width = bitmap.width
        val height = bitmap.height

        // 宽或高不超过目标边长时不处理
        if (width <= edgeLength || height <= edgeLength) {
            return bitmap
        }

        var scaleSize = edgeLength
        val longerEdge = Math.max(width, height)
        val shorterEdge = Math.min(width, height)
        // The shorter side is scaled to edgeLength and the longer side in proportion, then the
        // middle is cut out: 400x300 with edge 100 gives 133x100, cropped 100x100 from x=16
        // (integer division throughout).
        val longerEdgeNewSize = scaleSize * longerEdge / shorterEdge

        val xStart: Int
        val yStart: Int
        val scaledWidth: Int
        val scaledHeight: Int
        if (width > height) {
            xStart = (longerEdgeNewSize - scaleSize) / 2
            yStart = 0
            scaledWidth = longerEdgeNewSize
            scaledHeight = scaleSize
        } else {
            xStart = 0
            yStart = (longerEdgeNewSize - scaleSize) / 2
            scaledWidth = scaleSize
            scaledHeight = longerEdgeNewSize
        }

        var scaledSrc: Bitmap
        try {
            scaledSrc = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true)
        } catch (e: Exception) {
            return null
        }
        try {
            val result = Bitmap.createBitmap(scaledSrc, xStart, yStart, scaleSize, scaleSize)
            // Only the intermediate scaled copy is recycled; the caller's bitmap stays usable.
            scaledSrc.recycle()
            return result
        } catch (e: Exception) {
            return null

        }

    }

    /**
     * 将图片按指定角度旋转并保存
     *
     * @param path 原图路径
     * @return 保存图片路径
     */
    fun rotateAndSave(path: String, angle: Int): String {
        val tmp = BitmapFactory.decodeFile(path)
        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())
        var rotated: Bitmap? = null

        try {
            // Rotating needs a second full-size bitmap; if that runs out of memory the unrotated
            // image is saved instead.
            rotated = Bitmap.createBitmap(tmp, 0, 0, tmp.width, tmp.height, matrix, true)
        } catch (e: OutOfMemoryError) {
        }

        if (null == rotated) {
            rotated = tmp
        }

        // tmp is recycled only when a separate rotated copy exists, since otherwise it is the
        // bitmap about to be saved.
        if (tmp != rotated) {
            tmp.recycle()
        }

        // The name is the time in whole seconds plus a random UUID, so saves within the same
        // second get distinct file names.
        val filePath = BaseConstant.IMAGEDIR + "/" + System.currentTimeMillis()/1000 + "_" + UUID.randomUUID() + ".jpg"
        saveBitmap(rotated, filePath)
        return filePath
    }
    /**
     * 二值化黑白图片
     *
     * @param bm
     * @return
     */
    fun toBinaryImage(bm: Bitmap): Bitmap {
        val width = bm.width
        val height = bm.height

        // Works on a mutable ARGB_8888 copy, so the input bitmap is left unchanged.
        var result = bm.copy(Bitmap.Config.ARGB_8888, true)

        var grey = 0     //像素灰化 0-255
        for (i in 0..width - 1) {
            for (j in 0..height - 1) {
                val pixel = result!!.getPixel(i, j)
                val alpha = 0xFF000000.toInt() and pixel

                val red = (0x00FF0000 and pixel) shr 16
                val green = (0x0000FF00 and pixel) shr 8
                val blue = 0x000000FF and pixel

                // Weighted luminance, then a threshold at 95: grey (100,100,100) becomes white and
                // (90,90,90) becomes black, while the alpha bits are kept.
                grey = (red * 0.3 + green * 0.59 + blue * 0.11).toInt()

                //黑白色通常为(255,255,255) (0,0,0)
                grey = if (grey <= 95) 0 else 255
                result.setPixel(i, j, alpha or (grey shl 16) or (grey shl 8) or grey)
            }
        }
        return result
    }

    fun fileToBase64(path: String): String? {
        // An empty path gives null; so does any read error, which is printed and swallowed.
        if (TextUtils.isEmpty(path)) {
            return null
        }
        var base64: String? = null
        var `in`: FileInputStream? = null
        try {
            `in` = FileInputStream(path)
            // The buffer is sized by available(), and the stream is closed in the finally block on
            // every path.
            val bytes = ByteArray(`in`.available())
            `in`.read(bytes)
            base64 = Base64.encodeToString(bytes, Base64.NO_CLOSE)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                `in`?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return base64
    }

    /**
     * 压缩图片至指定大小
     *
     * @param bitMap
     * @param maxSize
     * @return
     */
    fun compressToMaxSize(bitMap: Bitmap, maxSize: Int): Bitmap {
        val baos = ByteArrayOutputStream()
        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        // Size in KB of a quality-100 JPEG encoding; this only measures and never re-encodes the
        // result.
        val length = baos.size() / 1024.0
        val ratio = length / maxSize.toDouble()
        var bitmap: Bitmap = bitMap
        if (length > maxSize.toDouble()) {
            // Each side shrinks by the square root of the overshoot so the pixel count falls by
            // about that ratio, but at least by half: 800 KB against a 200 KB limit gives ratio 4,
            // sqrt 2; a ratio of 1.5 is also raised to 2. Recursion repeats until the estimate
            // fits.
            var sqrt = Math.sqrt(ratio)
            if (sqrt < 2) sqrt = 2.0
            val scaled = scaleBitmap(bitmap, bitmap.width / sqrt, bitmap.height / sqrt)
            bitmap = compressToMaxSize(scaled, maxSize)
        }
        return bitmap
    }

    fun saveBitmap(bitmap: Bitmap?, savePath: String?,callback:((cb:Boolean)->Unit)?=null) {
        // A null bitmap returns early without invoking the callback.
        if (null == bitmap) {
            return
        }
        // Writes only when external storage is mounted; otherwise the callback gets false.
        val isSave = if(Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            // 查看该路径所对应的目录的父目录是否存在, 若不存在则创建此父目录
            File(FileUtils.getParentPath(savePath)!!).run {
                if (!exists()) //如果文件夹不存在
                    mkdirs() //创建文件夹
            }

            val parentFile = File(savePath)

            var fos:FileOutputStream?=null
            var flag=false
            try {
                fos = FileOutputStream(parentFile)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                // Set once compress returns without throwing; an open failure or a flush or close
                // error leaves or turns it false.
                flag=true
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
            try {
                fos?.flush()
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
                flag=false
            }
            flag
        } else false

        callback?.let {
            it(isSave)
        }
    }

   /**
   * 将逗号后的Base64数据解码为Bitmap
   */
fun decodeBase64ToBitmap(string: String): Bitmap? {
        try {
            // Takes the text after the first comma, as in a data URL prefix; input with no comma
            // throws on index 1 and yields null.
            val substring = string.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val b = Base64.decode(substring[1], Base64.DEFAULT)
            return BitmapFactory.decodeByteArray(b, 0, b.size)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }


    fun scaleBitmap(bgimage: Bitmap, newWidth: Double, newHeight: Double): Bitmap {
        // 获取这个图片的宽和高
        val width = bgimage.width.toFloat()
        val height = bgimage.height.toFloat()
        // 创建操作图片用的matrix对象
        val matrix = Matrix()
        // 计算宽高缩放率
        val scaleWidth = newWidth.toFloat() / width
        // Factors are target over current size, e.g. 1000x500 to 500x250 gives 0.5 on both axes;
        // unequal factors distort the aspect ratio.
        val scaleHeight = newHeight.toFloat() / height
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight)
        return Bitmap.createBitmap(bgimage, 0, 0, width.toInt(), height.toInt(), matrix, true)
    }

}
