package com.kotlin.base.utils.print

/**
 * PrintCommandBuilder 使用的 ESC/POS 指令模板；带参数的指令在标注的下标处由 PrintCommandBuilder 写入参数
 */
object PrinterCommandConstants {
    /** GS ! n 字号，[2] */
    @JvmField val CMD_ALIGN_SIZE = byteArrayOf(0x1D, 0x21, 0x00)
    /** ESC M n 字体，[2] */
    @JvmField val CMD_FONT = byteArrayOf(0x1B, 0x4D, 0x00)
    /** FS . 取消汉字模式 */
    @JvmField val CMD_FONT_DEFAULT = byteArrayOf(0x1C, 0x2E)
    /** FS & 汉字模式 */
    @JvmField val CMD_FONT_CUSTOM = byteArrayOf(0x1C, 0x26)
    /** ESC ! n 打印模式，[2] */
    @JvmField val CMD_MODE = byteArrayOf(0x1B, 0x21, 0x00)
    /** GS I n 读取打印机 ID，[2] */
    @JvmField val CMD_OPTION = byteArrayOf(0x1D, 0x49, 0x00)
    /** GS W nL nH 打印区域宽度，[2][3] */
    @JvmField val CMD_WIDTH = byteArrayOf(0x1D, 0x57, 0x00, 0x00)
    /** GS P x y 横向、纵向移动单位，[2][3] */
    @JvmField val CMD_MULTIPLIER = byteArrayOf(0x1D, 0x50, 0x00, 0x00)
    /** ESC 3 n 行间距，[2] */
    @JvmField val CMD_DOTS_FIRST = byteArrayOf(0x1B, 0x33, 0x00)
    /** ESC J n 走纸 n 点，[2] */
    @JvmField val CMD_DOTS_SECOND = byteArrayOf(0x1B, 0x4A, 0x00)
    /** ESC * m nL nH 位图模式，[2][3][4] */
    @JvmField val CMD_THREE_BYTE = byteArrayOf(0x1B, 0x2A, 0x00, 0x00, 0x00)
    /** GS ( h 条码高度，[3] */
    @JvmField val CMD_HEIGHT = byteArrayOf(0x1D, 0x28, 0x68, 0x00)
    /** ESC SP n 字符右间距，[2] */
    @JvmField val CMD_BYTE_SETTING = byteArrayOf(0x1B, 0x20, 0x00)
    /** ESC t n 代码页，[2] */
    @JvmField val CMD_VALUE_SETTING = byteArrayOf(0x1B, 0x74, 0x00)
    /** GS L nL nH 左边距，[2][3] */
    @JvmField val CMD_DECIMAL = byteArrayOf(0x1D, 0x4C, 0x00, 0x00)
    /** ESC { n 倒置打印，[2] */
    @JvmField val CMD_CHECKED_BYTE = byteArrayOf(0x1B, 0x7B, 0x00)
    /** ESC $ nL nH 绝对位置，[2][3] */
    @JvmField val CMD_SPLIT_DECIMAL = byteArrayOf(0x1B, 0x24, 0x00, 0x00)
    /** ESC d n 走纸 n 行，[2] */
    @JvmField val CMD_OFFSET = byteArrayOf(0x1B, 0x64, 0x00)
    /** ESC \ nL nH 相对位置，[2][3] */
    @JvmField val CMD_COUNTER = byteArrayOf(0x1B, 0x5C, 0x00, 0x00)
    /** GS a n 自动状态返回，[2] */
    @JvmField val CMD_AUTO = byteArrayOf(0x1D, 0x61, 0x00)
    /** ESC a n 对齐，[2] */
    @JvmField val CMD_PAIR_FIRST = byteArrayOf(0x1B, 0x61, 0x00)
    /** FS - n 汉字下划线，[2] */
    @JvmField val CMD_PAIR_SECOND = byteArrayOf(0x1C, 0x2D, 0x00)
    /** ESC @ 初始化 */
    @JvmField val CMD_RESET = byteArrayOf(0x1B, 0x40)
    @JvmField val CMD_LINE_FEED = byteArrayOf(0x0A)
    /** ESC p 0 钱箱脉冲 */
    @JvmField val CMD_CASH_DRAWER = byteArrayOf(0x1B, 0x70, 0x00, 0x19, 0xFA.toByte())
    /** GS V 1 切纸 */
    @JvmField val CMD_PAPER_CUT = byteArrayOf(0x1D, 0x56, 0x01)
}
