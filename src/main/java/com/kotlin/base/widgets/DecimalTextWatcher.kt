/*
 * Limits numeric text typed into a TextView to a set number of integer digits and decimal places
 * by rewriting the Editable after each change. afterTextChanged works on a snapshot string s. It
 * installs a LengthFilter sized from getDecimalLength and getSignLength and cuts an over-long
 * integer or decimal part. It also turns "." into "0." and "-." into "-0.", drops a zero typed
 * before another digit, and moves the cursor to the end when the text is just "0". Each
 * editable.replace inside it makes Android call afterTextChanged again with the new text, so later
 * passes see the rewritten value.
 */
package com.kotlin.base.widgets

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

/**
 * @name DecimalTextWatcher
 * @describe edittext过滤器,过滤输入数字的整数位数,小数位保留位数
 * 参数：
 * editText:TextView 输入框
 * integerDigits:Int? 整数位数
 * decimalDigits:Int? 小数位保留位数
 */

class DecimalTextWatcher(
    var editText: TextView,
    var integerDigits: Int? = DEFAULT_INTEGER_DIGITS,
    var decimalDigits: Int? = DEFAULT_DECIMAL_DIGITS,
    var overRangeListener: OverRangeListener? = null
) : TextWatcher {

    /**
     * Called after integer digits beyond integerDigits have been cut. It is not called when extra
     * decimal places are cut.
     */
    interface OverRangeListener {
        fun onOverRange()
    }

    companion object {
        /**
         * Defaults allow 8 integer digits. With 0 decimal places, a point may be typed but any
         * digit after it is removed.
         */
        private const val DEFAULT_INTEGER_DIGITS: Int = 8
        private const val DEFAULT_DECIMAL_DIGITS: Int = 0
    }

    /**
     * Negative limits are clamped to 0. For integerDigits, 0 means no integer limit and no filter;
     * for decimalDigits, it means no decimal places. A null passed for either throws here because
     * of the !! operator.
     */
    init {
        if (integerDigits!! <= 0) {
            integerDigits = 0
        }

        if (decimalDigits!! <= 0) {
            decimalDigits = 0
        }
    }

    /**
     * 获取小数位所有占位
     *
     * @return 有小数位时 = 小数位保留位数+1(小数点)
     *         无小数位时 = 0
     */
    private fun getDecimalLength(): Int {
        // Example: decimalDigits 2 gives 3 (the point plus two digits). Decimal 0 gives 0, because
        // no point is counted.
        return if (decimalDigits!! > 0) decimalDigits!! + 1 else decimalDigits!!
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(editable: Editable) {
        var s = editable.toString()
        "afterTextChanged==$s"
        // 验证整数长度和小数长度
        if (s.contains(".")) {
            // 判断是大于0需要判断符合长度(如果等于0则不需要限制整数长度)
            if (integerDigits!! > 0) {
                // Replaces the view's whole filter array with a single LengthFilter. For example,
                // integerDigits 8, decimalDigits 2 and "-1.5" give 8 + 3 + 1 = 12 characters. The
                // sign part is recomputed on each change, so the limit grows by one once a minus
                // is typed.
                editText.filters = arrayOf<InputFilter>(
                    InputFilter.LengthFilter(
                        integerDigits!! + getDecimalLength() + getSignLength(s)
                    )
                )
                // 取出需要对比的小数后数据
                val indexDecimal = s.indexOf(".")
                // The point sits past the allowed integer length. For example, integerDigits 3 and
                // "12345.6" put the point at index 5, and 5 > 3.
                if (indexDecimal > integerDigits!! + getSignLength(s)) {
                    // 截取符合规则的字符串
                    val integerPart = s.substring(0, integerDigits!! + getSignLength(s))
                    // This loop and every copy of it below trim characters up to ' ' from both
                    // ends. It moves start forward past blanks; once a non-blank is found it sets
                    // the flag and moves end back past blanks. The result matches trim { it <= ' '
                    // }.
                    var start = 0
                    var end = integerPart.length - 1
                    var flag = false
                    while (start <= end) {
                        val checkEnd = flag
                        val charset =
                            if (flag) integerPart[end] else integerPart[start]
                        val isBlankCheck = charset <= ' '
                        if (checkEnd) {
                            if (isBlankCheck) {
                                end--
                            } else {
                                break
                            }
                        } else if (isBlankCheck) {
                            start++
                        } else {
                            flag = true
                        }
                    }
                    // Only the range before the point is replaced, so "12345.6" becomes "123.6"
                    // and the decimal part is kept.
                    val trim = integerPart.subSequence(start, end + 1).toString()
                    // 给原editable采用复用的方式加入符合规则的数据
                    editable.replace(0, indexDecimal, trim)
                    // 回调超长范围监听
                    overRangeListener?.onOverRange()
                }
            }

            // 边界扩展避免0.12,整数位为两位/0.123,小数位为两位/的临界点仍然可以输入，且保留原数值
            if (s.length - 1 - s.indexOf(".") > decimalDigits!!) {
                // 截取符合规则的小数后位数
                s = s.substring(0, s.indexOf(".") + getDecimalLength())
                // Runs when the digits after the point exceed decimalDigits. s is cut to the point
                // plus decimalDigits digits, so "1.234" with 2 gives "1.23". With 0 decimal
                // places, "1.5" gives "1" and the point is dropped, while a bare "1." is left
                // unchanged. The whole editable is then replaced.
                val length = editable.length
                var start = 0
                var end = s.length - 1
                var flag = false
                while (start <= end) {
                    val checkEnd = flag
                    val charset = if (flag) s[end] else s[start]
                    val isBlankCheck = charset <= ' '
                    if (checkEnd) {
                        if (isBlankCheck) {
                            end--
                        } else {
                            break
                        }
                    } else if (isBlankCheck) {
                        start++
                    } else {
                        flag = true
                    }
                }
                val trim = s.subSequence(start, end + 1).toString()
                editable.replace(0, length, trim)
            }

        } else {
            // Without a point, the integer limit applies to the whole text. With integerDigits 0,
            // the text is neither limited nor given a filter.
            if (integerDigits!! > 0) {
                editText.filters = arrayOf<InputFilter>(
                    InputFilter.LengthFilter(
                        integerDigits!! + getDecimalLength() + getSignLength(
                            s
                        )
                    )
                )
                // 整数位超出长度时截取
                if (s.length > integerDigits!! + getSignLength(s)) {
                    // 拼接当前整数字符串直接用语callback到当前edittext
                    s = s.substring(0, integerDigits!! + getSignLength(s))
                    // Example: integerDigits 3 and "-1234" give a limit of 3 + 1 = 4, so the text
                    // becomes "-123" and the listener fires.
                    val length = editable.length
                    var start = 0
                    var end = s.length - 1
                    var flag = false
                    while (start <= end) {
                        val checkEnd = flag
                        val charset =
                            if (flag) s[end] else s[start]
                        val isBlankCheck = charset <= ' '
                        if (checkEnd) {
                            if (isBlankCheck) {
                                end--
                            } else {
                                break
                            }
                        } else if (isBlankCheck) {
                            start++
                        } else {
                            flag = true
                        }
                    }
                    val trim = s.subSequence(start, end + 1).toString()
                    editable.replace(0, length, trim)
                    // 回调超长范围监听
                    overRangeListener?.onOverRange()
                }
            }
        }

        // 只输入小数点时前面补0
        var dotStart = 0
        // The trimmed s is compared, so a point surrounded by blanks also counts as a lone point.
        var dotEnd = s.length - 1
        var dotFlag = false
        while (dotStart <= dotEnd) {
            val checkEnd = dotFlag
            val charset = if (dotFlag) s[dotEnd] else s[dotStart]
            val isBlankCheck = charset <= ' '
            if (checkEnd) {
                if (isBlankCheck) {
                    dotEnd--
                } else {
                    break
                }
            } else if (isBlankCheck) {
                dotStart++
            } else {
                dotFlag = true
            }
        }
        if (s.subSequence(dotStart, dotEnd + 1).toString() == ".") {
            // A lone point becomes "0.". s is updated too, so the leading-zero check below sees
            // "0." and keeps it.
            s = "0$s"
            val length = editable.length
            var start = 0
            var end = s.length - 1
            var flag = false
            while (start <= end) {
                val checkEnd = flag
                val charset = if (flag) s[end] else s[start]
                val isBlankCheck = charset <= ' '
                if (checkEnd) {
                    if (isBlankCheck) {
                        end--
                    } else {
                        break
                    }
                } else if (isBlankCheck) {
                    start++
                } else {
                    flag = true
                }
            }
            val trim = s.subSequence(start, end + 1).toString()
            editable.replace(0, length, trim)
        }

        // 检测首位字符是否为字符-.组合
        var isContainMinusOnly = false
        var isNeedConfig = false
        var startIndex = 0
        var endIndex = s.length - 1
        while (startIndex <= endIndex) {
            val startIndexIsEmpty = isNeedConfig
            val spaceEvent =
                if (isNeedConfig) s.get(endIndex)  else s.get(startIndex)
            val isBlankCheck = spaceEvent <= ' '
            if (startIndexIsEmpty) {
                if (isBlankCheck) {
                    endIndex--
                } else {
                    break
                }
            } else if (isBlankCheck) {
                startIndex++
            } else {
                isNeedConfig = true
            }
        }

        s.subSequence(startIndex, endIndex + 1).toString().let {
            isContainMinusOnly = it == "-."
        }
        if (isContainMinusOnly) {
            // For "-.", s keeps the text from the point onward and gets "-0" prefixed, so the text
            // becomes "-0.".
            s = s.substring(s.indexOf("."), editable.length)
            s = "-0$s"
            val length = editable.length
            var start = 0
            var end = s.length - 1
            var flag = false
            while (start <= end) {
                val checkEnd = flag
                val charset = if (flag) s[end] else s[start]
                val isBlankCheck = charset <= ' '
                if (checkEnd) {
                    if (isBlankCheck) {
                        end--
                    } else {
                        break
                    }
                } else if (isBlankCheck) {
                    start++
                } else {
                    flag = true
                }
            }
            val trim = s.subSequence(start, end + 1).toString()
            editable.replace(0, length, trim)
        }
        // 验证小数点位置，首位为.则前面补0；首位为0，第二位不为小数点是后面不可编辑
        if (s.startsWith("0")) {
            // For text that starts with 0 and is longer than one character after trimming, the
            // second character is checked. If it is not the point, a digit follows the zero, so
            // the zero is removed: "05" becomes "5" while "0.5" stays.
            var isLongerThanOne = false
            var zeroFlag = false
            var zeroStart = 0
            var zeroEnd = s.length - 1
            while (zeroStart <= zeroEnd) {
                val checkEnd = zeroFlag
                val charset =
                    if (zeroFlag) s.get(zeroEnd) else s.get(zeroStart)
                val isBlankCheck = charset <= ' '
                if (checkEnd) {
                    if (isBlankCheck) {
                        zeroEnd--
                    } else {
                        break
                    }
                } else if (isBlankCheck) {
                    zeroStart++
                } else {
                    zeroFlag = true
                }
            }
            s.subSequence(zeroStart, zeroEnd + 1).toString().let {
                isLongerThanOne = it.length > 1
            }
            if (isLongerThanOne) {
                val secondChar = s.substring(1, 2)
                // Requiring the editable to still equal s skips this step when an earlier step in
                // this call has left the editable different from s.
                if (secondChar != "." && editable.toString() == s) {
                    val length = editable.length
                    val rest = s.substring(1, editable.length)
                    editable.replace(0, length, rest)
                }
            }

        }
        var needGenerate : Boolean = false
        var type = false
        var startPosition = 0
        var endPosition = s.length - 1
        while (startPosition <= endPosition) {
            val agnatType = type
            val branchType =
                if (type) s.get(endPosition) else s.get(startPosition)
            val isBlankCheck = branchType <= ' '
            if (agnatType) {
                if (isBlankCheck) {
                    endPosition--
                } else {
                    break
                }
            } else if (isBlankCheck) {
                startPosition++
            } else {
                type = true
            }
        }

        s.subSequence(
            startPosition,
            endPosition + 1
        ).toString().let {
            // setSelection exists only on EditText, so a plain TextView skips the cursor move.
            needGenerate = it == "0" && editText is EditText
        }

        if (needGenerate) {

            val accessDecl = editText as EditText
            // Places the cursor after the single "0".
            accessDecl.setSelection(accessDecl.text.toString().length)
        }
    }

    /**
     * 判断时候需要增加负号的占位符
     *
     * @return 返回1：计算长度时需要加1
     */
    private fun getSignLength(editable: String): Int {
        // A minus anywhere in the text, not only at the start, adds one character to the allowed
        // length.
        return if (editable.contains("-")) 1 else 0
    }
}
