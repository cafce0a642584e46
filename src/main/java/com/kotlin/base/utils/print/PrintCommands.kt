package com.kotlin.base.utils.print

/**
 * 小票打印机常用 ESC/POS 指令
 */
object PrintCommands {
    /** 58mm 纸一行可打印的半角字符数 */
    const val LINE_WIDTH = 32

    @JvmField val LINE_FEED = byteArrayOf(0x0A)
    /** ESC @ 初始化打印机 */
    @JvmField val RESET = byteArrayOf(0x1B, 0x40)
    /** ESC R 0 国际字符集 */
    @JvmField val CHARACTER_SET = byteArrayOf(0x1B, 0x52, 0x00)
    /** FS & 汉字模式（GBK） */
    @JvmField val CODE_TABLE = byteArrayOf(0x1C, 0x26)
    @JvmField val ALIGN_LEFT = byteArrayOf(0x1B, 0x61, 0x00)
    @JvmField val ALIGN_CENTER = byteArrayOf(0x1B, 0x61, 0x01)
    @JvmField val BOLD_ON = byteArrayOf(0x1B, 0x45, 0x01)
    @JvmField val BOLD_OFF = byteArrayOf(0x1B, 0x45, 0x00)
    /** GS ! 0 正常字号 */
    @JvmField val FONT_NORMAL = byteArrayOf(0x1D, 0x21, 0x00)
    /** GS ! 0x11 倍宽倍高 */
    @JvmField val TITLE_SIZE = byteArrayOf(0x1D, 0x21, 0x11)
    /** ESC ! 0x38 加粗、倍宽倍高 */
    @JvmField val HEADER_STYLE_ON = byteArrayOf(0x1B, 0x21, 0x38)
    /** ESC ! 0 取消字体样式 */
    @JvmField val HEADER_STYLE_OFF = byteArrayOf(0x1B, 0x21, 0x00)
}
