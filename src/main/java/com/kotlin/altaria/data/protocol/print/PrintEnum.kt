/*
 * Maps string setting keys to Chinese display labels for print options, grouped by entry-name
 * prefix: copy count, QR code choice, layout style, paper size, font size, paper width, split or
 * merged printing, and goods sort order. Each companion getter compares its key argument only
 * against its own group's key fields in a when, and returns the matching entry's value, or null
 * when nothing in that group matches. Callers must use the getter for the right group, because key
 * strings repeat across groups: "one" belongs to EnumNumber1, EnumStyle1 and EnumOptionsPrint2,
 * each with a different label.
 */
package com.kotlin.altaria.data.protocol.print

/**
 * Both fields are var and every getter reads them at call time, so reassigning an entry's key or
 * value changes what its group's lookup matches and returns.
 */
enum class PrintEnum(var key: String, var value: String) {

    EnumNumber1("one", "1份"),
    EnumNumber2("two", "2份"),
    EnumNumber3("three", "3份"),
    EnumNumber4("four", "4份"),
    EnumNumber5("five", "5份"),

    EnumQR1("store", "商城-二维码"),
    EnumQR2("document", "单据-二维码"),
    EnumQR3("none", "不打印"),
    EnumQR4("custom", "自定义二维码"),

    EnumStyle1("one", "一等分"),
    EnumStyle2("two", "二等分"),
    EnumStyle3("three", "三等分"),
    EnumStyle4("four", "A4(激光、喷墨打印机)"),

    EnumPageSize1("58", "58mm打印纸"),
    EnumPageSize2("80", "80mm打印纸"),
    EnumPageSize3("241", "241mm打印纸"),
    EnumPageSize4("110", "110mm打印纸"),
    EnumPageSize5("120", "120mm打印纸"),
    EnumPageSize6("655", "A5打印纸"),

    EnumFontSize1("small", "小"),
    EnumFontSize2("medium", "中"),
    EnumFontSize3("large", "大"),

    EnumrealPagerWidth1("1", "正常"),
    EnumrealPagerWidth2("216", "宽"),
    EnumrealPagerWidth3("204", "窄"),

    /**
     * Here key "two" means split printing and "one" means merged, so getOptionsPrint("one")
     * returns EnumOptionsPrint2's label, not EnumOptionsPrint1's.
     */
    EnumOptionsPrint1("two", "分开打印"),
    EnumOptionsPrint2("one", "合并打印"),

    /**
     * Keys join a group word to _asc or _desc, and getGoodsSort matches only the full string, so
     * "one" alone gives null.
     */
    EnumGoodsSort1("one_asc", "按下单时间正序打印"),
    EnumGoodsSort2("one_desc", "按下单时间倒序打印"),
    EnumGoodsSort3("two_asc", "按商品名称正序打印"),
    EnumGoodsSort4("two_desc", "按商品名称倒序打印"),
    EnumGoodsSort5("three_asc", "按货号正序打印"),
    EnumGoodsSort6("three_desc", "按货号倒序打印");

    companion object {

        /**
         * Matching is exact and case-sensitive: "three" gives EnumNumber3's label, while "Three",
         * "3" or "six" give null.
         */
        fun getPrintNumber(key: String): String? {
            return when (key) {
                EnumNumber1.key -> {
                    EnumNumber1.value
                }
                EnumNumber2.key -> {
                    EnumNumber2.value
                }
                EnumNumber3.key -> {
                    EnumNumber3.value
                }
                EnumNumber4.key -> {
                    EnumNumber4.value
                }
                EnumNumber5.key -> {
                    EnumNumber5.value
                }
                else -> null
            }
        }

        /**
         * The "none" entry is an ordinary match: getPrintQR("none") returns its label, and only
         * keys outside the group return null.
         */
        fun getPrintQR(key: String): String? {
            return when (key) {
                EnumQR1.key -> {
                    EnumQR1.value
                }
                EnumQR2.key -> {
                    EnumQR2.value
                }
                EnumQR3.key -> {
                    EnumQR3.value
                }
                EnumQR4.key -> {
                    EnumQR4.value
                }
                else -> null
            }
        }

        fun getPrintStyle(key: String): String? {
            return when (key) {
                EnumStyle1.key -> {
                    EnumStyle1.value
                }
                EnumStyle2.key -> {
                    EnumStyle2.value
                }
                EnumStyle3.key -> {
                    EnumStyle3.value
                }
                EnumStyle4.key -> {
                    EnumStyle4.value
                }
                else -> null
            }
        }

        /**
         * needCN defaults to true, which returns the full label; with false, "58" gives "58mm" and
         * "655" gives "A5".
         */
        fun getPrintPageSize(key: String, needCN: Boolean = true): String? {
            val r: String? = when (key) {
                EnumPageSize1.key -> {
                    EnumPageSize1.value
                }
                EnumPageSize2.key -> {
                    EnumPageSize2.value
                }
                EnumPageSize3.key -> {
                    EnumPageSize3.value
                }
                EnumPageSize4.key -> {
                    EnumPageSize4.value
                }
                EnumPageSize5.key -> {
                    EnumPageSize5.value
                }
                EnumPageSize6.key -> {
                    EnumPageSize6.value
                }
                else -> null
            }

            if (!needCN) {
                // The safe call leaves an unmatched key's null as null instead of calling replace
                // on it.
                return r?.replace("打印纸", "")
            }
            return r
        }

        fun getPrintFontSize(key: String): String? {
            return when (key) {
                EnumFontSize1.key -> {
                    EnumFontSize1.value
                }
                EnumFontSize2.key -> {
                    EnumFontSize2.value
                }
                EnumFontSize3.key -> {
                    EnumFontSize3.value
                }
                else -> null
            }
        }

        /**
         * Keys here are numeric strings ("1", "216", "204") but are still compared as text, so
         * "01" returns null.
         */
        fun getPrintPagerWidth(key: String): String? {
            return when (key) {
                EnumrealPagerWidth1.key -> {
                    EnumrealPagerWidth1.value
                }
                EnumrealPagerWidth2.key -> {
                    EnumrealPagerWidth2.value
                }
                EnumrealPagerWidth3.key -> {
                    EnumrealPagerWidth3.value
                }
                else -> null
            }
        }

        fun getOptionsPrint(key: String): String? {
            return when (key) {
                EnumOptionsPrint1.key -> {
                    EnumOptionsPrint1.value
                }
                EnumOptionsPrint2.key -> {
                    EnumOptionsPrint2.value
                }
                else -> null
            }
        }

        fun getGoodsSort(key: String): String? {
            return when (key) {
                EnumGoodsSort1.key -> {
                    EnumGoodsSort1.value
                }
                EnumGoodsSort2.key -> {
                    EnumGoodsSort2.value
                }
                EnumGoodsSort3.key -> {
                    EnumGoodsSort3.value
                }
                EnumGoodsSort4.key -> {
                    EnumGoodsSort4.value
                }
                EnumGoodsSort5.key -> {
                    EnumGoodsSort5.value
                }
                EnumGoodsSort6.key -> {
                    EnumGoodsSort6.value
                }
                else -> null
            }
        }
    }
}
