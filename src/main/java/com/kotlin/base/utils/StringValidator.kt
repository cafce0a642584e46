/*
 * Stateless string helpers called through the object. encodeObject and decodeObject are a pair: an
 * object is Java-serialized, its bytes are read as ISO-8859-1 text and then URL-encoded as UTF-8,
 * and decoding reverses these steps, so only strings made that way decode. isNullOrEmpty guards
 * isNumeric and isPhoneNumber, so the text "null" fails both. Errors while reading or writing the
 * object are printed and yield null.
 */
package com.kotlin.base.utils

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset
import java.text.DecimalFormat
import java.util.regex.Pattern
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object StringValidator {
    // 拉丁字符集名称（ISO-8859-1）
    private val latin1CharsetName = "ISO-8859-1"

    // UTF字符集名称（UTF-8）
    private val utf8CharsetName = "UTF-8"

    /**
     * 清除字符串中的字符[,]
     */
    fun removeCommas(value: String?): String {
        val ch = ","
        // Null and empty input both give an empty string.
        return if (value != null && value.isNotEmpty()) {
            value.replace(ch.toRegex(), "")
        } else ""

    }

    /**
     * 将字符串反编译成对象
     */
    @Throws(IOException::class)
    fun decodeObject(serStr: String?): Any? {
        if (serStr == null) {
            return null
        }
        var ois: ObjectInputStream? = null
        var bais: ByteArrayInputStream? = null
        // ISO-8859-1 maps each char back to one byte, restoring the serialized bytes exactly.
        try {
            // 从经过URL编码的字符串中获取serStr
            val redStr = URLDecoder.decode(serStr, utf8CharsetName)
            // 将serStr的ISO-8859-1编码转换成字节数组bytes
            val bytes = redStr.toByteArray(Charset.forName(latin1CharsetName))
            // 将字节数组作为底层数据源
            bais = ByteArrayInputStream(bytes)
            // 反序列化
            ois = ObjectInputStream(bais)
            // 获取对象
            return ois.readObject()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } finally {
            if (ois != null)
                ois.close()
            if (bais != null)
                bais.close()
        }
        return null
    }

    /**
     * 格式化数字，并将格式化后的数字转换成带分隔符的字符串
     */
    fun formatNumber(value: String?, len: Int): String {
        if (value != null && value.isNotEmpty()) {
            val d = value.toDouble()
            val df: DecimalFormat
            if (len == 0) {
                df = DecimalFormat("###,###")
            } else {
                val s = StringBuffer()
                s.append("###,###.")
                for (i in 0 until len)
                    s.append("#")
                df = DecimalFormat(s.toString())
            }
            return df.format(d)
        }
        return ""
    }

    fun isChineseChar(c: Char): Boolean {
        // 判断字符是否属于中文字符或中文标点所在的Unicode区块
        val unicodeBlock = Character.UnicodeBlock.of(c)
        // Punctuation blocks count too, so an em dash, a curly quote or a fullwidth comma also
        // returns true.
        return if (unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
            || unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
            || unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
            || unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
            || unicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
            || unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
            || unicodeBlock == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
            true
        } else false
    }

    /**
     * 判断一个字符串是否含有中文
     */
    fun containsChinese(strName: String): Boolean {
        val ch = strName.toCharArray()
        // Returns at the first matching character; an empty string gives false.
        for (i in ch.indices) {
            val c = ch[i]
            if (isChineseChar(c)) {
                return true
            }
        }
        return false
    }

    /**
     * 校验值是否为数字型
     */
    fun isNumeric(str: String?): Boolean {
        if (isNullOrEmpty(str)) {
            return false
        }

        // The pattern takes an optional minus, at least one digit, an optional dot and more
        // digits. "-12", "3." and "3.14" match, while ".5", "+1" and "1e3" do not.
        val pattern = Pattern.compile("-?[0-9]+\\.?[0-9]*")
        return pattern.matcher(str).matches()
    }

    fun isPhoneNumber(str: String): Boolean {
        if (isNullOrEmpty(str)) {
            return false
        }

        // Checks only that there are 11 characters and the first is "1"; the others are not
        // inspected.
        return str.length == 11 && str.startsWith("1")
    }

    /**
     * 将对象以字符串形式进行编码
     */
    @Synchronized
    @Throws(IOException::class)
    fun encodeObject(obj: Any?): String? {
        if (obj == null) {
            return null
        }
        var oos: ObjectOutputStream? = null
        var out: String? = null
        val baos = ByteArrayOutputStream()
        // ISO-8859-1 maps each byte to one char, so none is lost before URL encoding.
        try {
            // 序列化
            oos = ObjectOutputStream(baos)
            // 将对象写入OutputStream
            oos.writeObject(obj)
            // 将serStr进行ISO-8859-1编码，获取serStr
            val serStr = baos.toString(latin1CharsetName)
            // 将serStr编码成URL编码
            out = URLEncoder.encode(serStr, utf8CharsetName)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            oos!!.close()
        }

        return out
    }

    /**
     * 将_、%、[]三个特殊符号转义
     */
    fun escapeLikeKeyword(keyWord: String): String? {
        // "/" acts as an escape only in a LIKE clause naming it as the escape character. "[]" is
        // replaced only as a pair, so "50%_a" becomes "50/%/_a".
        return keyWord.replace("%", "/%").replace("_", "/_").replace("[]", "/[]")
    }

    /**
     * 将列表中的每个元素以指定分隔符拼接起来
     */
    fun joinList(sign: String, list: List<String>?): String? {
        if (list == null) {
            return null
        }
        val value = StringBuffer()
        for (i in list.indices) {
            value.append(list[i])
            value.append(sign)
        }
        // A separator follows every element, so the last one is cut off: ["a","b"] with "," builds
        // "a,b," and returns "a,b". An empty list gives "".
        if (value.length > 0) {
            value.setLength(value.length - sign.length)
        }
        return value.toString()
    }

    /**
     * 将数组中的每个元素以指定分隔符拼接起来
     */
    fun joinArray(sign: String, vararg ss: String): String? {
        val value = StringBuffer()
        for (e in ss) {
            value.append(e)
            value.append(sign)
        }
        if (value.length > 0) {
            // Trimmed as in joinList; with no arguments the result is "" rather than null.
            value.setLength(value.length - sign.length)
        }
        return value.toString()
    }

    /**
     * 判断字符是否空、字符串是否为“null”
     */
    fun isNullOrEmpty(value: String?): Boolean {
        // Only the exact texts "null" and "NULL" count as empty; "Null" or " " do not.
        return value == null || "" == value || "null" == value || "NULL" == value
    }

    /**
     * 复制文字到剪贴板
     */
    fun copyToClipboard(context: Context, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "Label" is the clip's description, not its content; the call replaces any existing
        // primary clip.
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", text))
    }
}
