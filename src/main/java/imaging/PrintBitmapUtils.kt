/*
 * Turns a bitmap into an ESC/POS GS v 0 raster command. The caller chains the steps: scaleBitmap
 * to the printer width, toGrayscale, toBinaryBytes, then toRasterCommand with the same width and
 * height. Each step returns new data and leaves its input untouched. THRESHOLD serves twice: as
 * the alpha cutoff for transparency and as the gray cutoff for black.
 */
package imaging

import android.graphics.Bitmap
import android.graphics.Color

/**
 * 小票打印的位图处理：缩放、灰度、二值化、光栅位图指令（ESC/POS GS v 0）
 */
object PrintBitmapUtils {

    /** 灰度低于此值的点打印为黑 */
    private const val THRESHOLD = 128

    @JvmStatic
    fun scaleBitmap(src: Bitmap, width: Int, height: Int): Bitmap = Bitmap.createScaledBitmap(src, width, height, true)

    /** 每个像素换成其亮度的灰色；透明像素按白色处理 */
    @JvmStatic
    fun toGrayscale(src: Bitmap): Bitmap {
        val width = src.width
        val height = src.height
        val pixels = IntArray(width * height)
        src.getPixels(pixels, 0, width, 0, 0, width, height)
        for (i in pixels.indices) {
            val p = pixels[i]
            // The weights are 299/587/114 per thousand. Pure red (255,0,0) gives 76, which is
            // under 128, so it prints black. Alpha under 128 becomes 255, which is white.
            val gray = if (Color.alpha(p) < THRESHOLD) 255
            else (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000
            pixels[i] = Color.rgb(gray, gray, gray)
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    /** 每个像素一个字节：1 = 打印（黑），0 = 不打印，按行排列 */
    @JvmStatic
    fun toBinaryBytes(gray: Bitmap): ByteArray {
        val width = gray.width
        val height = gray.height
        val pixels = IntArray(width * height)
        gray.getPixels(pixels, 0, width, 0, 0, width, height)
        // Only red is read, because the grayscale step made all three channels equal.
        return ByteArray(pixels.size) { if (Color.red(pixels[it]) < THRESHOLD) 1 else 0 }
    }

    /**
     * GS v 0 光栅位图指令：每行 width/8 字节，高位在左。height 行中超出 data 的部分按白色补齐。
     */
    @JvmStatic
    fun toRasterCommand(data: ByteArray, width: Int, height: Int): ByteArray {
        // Rounds up: width 100 needs 13 bytes, and the last 4 bits of each row stay blank.
        val bytesPerRow = (width + 7) / 8
        // GS v 0 with mode 0, then the row byte count and the height, each as low byte then high
        // byte. Height 300 gives 44 then 1.
        val header = byteArrayOf(
            0x1D, 0x76, 0x30, 0x00,
            (bytesPerRow % 256).toByte(), (bytesPerRow / 256).toByte(),
            (height % 256).toByte(), (height / 256).toByte()
        )
        val result = ByteArray(header.size + bytesPerRow * height)
        System.arraycopy(header, 0, result, 0, header.size)
        for (y in 0 until height) {
            for (x in 0 until width) {
                val index = y * width + x
                // When data is shorter than width*height, the remaining dots stay 0, which is
                // white.
                if (index < data.size && data[index].toInt() == 1) {
                    val pos = header.size + y * bytesPerRow + x / 8
                    // For x = 10, the dot goes in row byte 1 with mask 0x80 shr 2 = 0x20.
                    result[pos] = (result[pos].toInt() or (0x80 shr (x % 8))).toByte()
                }
            }
        }
        return result
    }
}
