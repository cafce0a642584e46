/*
 * Builds byte arrays of printer control commands. Most builders range-check their int arguments
 * and return null when a check fails. Otherwise they write the accepted values as bytes into fixed
 * slots of the shared static arrays in PrinterCommandConstants and pass those arrays to
 * CommandJoiner.join. Several builders write the same slot (CMD_MODE[2] from buildTextCommand and
 * buildFlagCommand, CMD_FONT[2] from buildTextCommand and buildLimitCommand, CMD_ALIGN_SIZE[2]
 * from buildTextCommand and buildPositionCommand), so each array holds whatever the last call
 * wrote. The bold, Chinese-mode and barcode builders instead assemble local arrays and append the
 * GBK bytes of the text after the command header.
 */
package com.kotlin.base.utils.print;

import java.io.UnsupportedEncodingException;

import byteutils.CommandJoiner;

public class PrintCommandBuilder {

    /**
     * 接口指令合成
     *
     * 按指定编码转换文字，并在前面拼接对齐/字号、字体、模式指令。
     * font为0时使用默认字体指令，否则使用自定义字体指令。
     */
    public static byte[] buildTextCommand(String text, String encoding, int font,
                                         int align, int charSize, int mode) {

        // Rejects a font outside the unsigned byte range and null or empty text. align and
        // charSize are used below as indexes into four-entry tables, so they must be 0 to 3.
        if (font < 0 || font > 255 || text == null
                || "".equals(text) || text.length() < 1)
            return null;

        byte[] data = null;
        try {
            // An encoding name the platform does not support raises UnsupportedEncodingException,
            // which becomes a null result.
            data = text.getBytes(encoding);
        } catch (UnsupportedEncodingException  e1) {
            return null;
        }

        byte[] alignArray = new byte[]{0x00, 0x10, 0x20, 0x30};
        byte[] fontSizeArray = new byte[]{0x00, 0x01, 0x02, 0x03};

        // Alignment takes the high nibble and character size the low nibble of one byte: align 1
        // with charSize 2 gives 0x10 + 0x02 = 0x12.
        PrinterCommandConstants.CMD_ALIGN_SIZE[2] = (byte) (alignArray[align] + fontSizeArray[charSize]);
        PrinterCommandConstants.CMD_FONT[2] = (byte)font;
        PrinterCommandConstants.CMD_MODE[2]= (byte)mode;

        // Font 0 appends CMD_FONT_DEFAULT after CMD_FONT, and any other font appends
        // CMD_FONT_CUSTOM. In both cases the text bytes come last, after the mode command.
        if (font == 0) {
            return CommandJoiner.join(PrinterCommandConstants.CMD_ALIGN_SIZE, PrinterCommandConstants.CMD_FONT, PrinterCommandConstants.CMD_FONT_DEFAULT, PrinterCommandConstants.CMD_MODE,data);
        } else {
            return CommandJoiner.join(PrinterCommandConstants.CMD_ALIGN_SIZE, PrinterCommandConstants.CMD_FONT, PrinterCommandConstants.CMD_FONT_CUSTOM, PrinterCommandConstants.CMD_MODE,data);
        }
    }

    /**
     * 接口指令合成
     *
     * 取值范围为 48~50 或 0~2，超出范围返回 null。
     */
    public static byte[] buildOptionCommand(int mode) {

        // A value passes if it lies in either range, so 1 and 49 are accepted while 3 and 47
        // return null.
        if ((mode < 48 || mode > 50) && (mode < 0 || mode > 2))
            return null;

        PrinterCommandConstants.CMD_OPTION[2] = (byte) mode;

        // The shared array itself is returned without going through CommandJoiner, so a later call
        // to this method rewrites byte 2 of an array a caller may still hold.
        return PrinterCommandConstants.CMD_OPTION;
    }

    /**
     * 接口指令合成
     *
     * 宽度取值0~65535，按低字节、高字节写入指令。
     */
    public static byte[] buildWidthCommand(int width) {

        if (width > 65535 || width < 0)
            return null;

        // Little-endian split: width 300 gives 300 % 256 = 44 in byte 2 and 300 / 256 = 1 in byte
        // 3.
        PrinterCommandConstants.CMD_WIDTH[2] = (byte)(width % 256);
        PrinterCommandConstants.CMD_WIDTH[3] = (byte)(width / 256);

        return CommandJoiner.join(PrinterCommandConstants.CMD_WIDTH);
    }

    /**
     * 接口指令合成
     *
     * @param nW 范围1~9; 如果有一个取值超范围，返回 null
     * @param nH 范围1~9; 如果有一个取值超范围，返回 null
     */
    public static byte[] buildMultiplierCommand(int nW, int nH) {

        // Both factors must be within 1 to 9; if either one is out of range, the whole call
        // returns null.
        if (nW < 1 || nW > 9 || nH < 1 || nH > 9)
            return null;

        PrinterCommandConstants.CMD_MULTIPLIER[2] = (byte)nW;
        PrinterCommandConstants.CMD_MULTIPLIER[3] = (byte)nH;

        return CommandJoiner.join(PrinterCommandConstants.CMD_MULTIPLIER);
    }

    /**
     * 接口指令合成
     *
     * 同一个值写入两条指令。
     */
    public static byte[] buildDotsCommand(int nL) {
        // No range check is made here; the cast keeps the low 8 bits, so nL 300 is written as 44
        // into both arrays.
        PrinterCommandConstants.CMD_DOTS_FIRST[2] = (byte)nL;
        PrinterCommandConstants.CMD_DOTS_SECOND [2] = (byte)nL;
        return CommandJoiner.join(PrinterCommandConstants.CMD_DOTS_FIRST, PrinterCommandConstants.CMD_DOTS_SECOND);
    }

    /**
     * 接口指令合成
     *
     * wChar 取值0~1，wCount 与 wData 取值0~255
     */
    public static byte[] buildThreeByteCommand(int wChar, int wCount, int wData) {
        // Each of the three values must fit in one unsigned byte, and wChar is further limited to
        // 0 or 1.
        if (wChar < 0 || wChar > 1 ||(wCount < 0) ||(wCount > 255)||(wData < 0) ||(wData > 255))
            return null;
        PrinterCommandConstants.CMD_THREE_BYTE[2] = (byte) wChar;
        PrinterCommandConstants.CMD_THREE_BYTE[3] = (byte) wCount;
        PrinterCommandConstants.CMD_THREE_BYTE[4] = (byte) wData;

        return CommandJoiner.join(PrinterCommandConstants.CMD_THREE_BYTE);
    }

    /**
     * 接口指令合成
     *
     * flag 取值0~1
     */
    public static byte[] buildFlagCommand(int flag) {

        if (flag > 1 || flag < 0)
            return null;

        // CMD_MODE[2] is the same slot that buildTextCommand fills with its mode argument.
        PrinterCommandConstants.CMD_MODE[2] = (byte)flag;

        return CommandJoiner.join(PrinterCommandConstants.CMD_MODE);
    }

    /**
     * 接口指令合成
     *
     * n 不能大于255
     */
    public static byte[] buildLimitCommand(int n) {
        // Only the upper bound is tested. A negative n passes and the cast stores its low 8 bits,
        // so -1 becomes 0xFF.
        if(n > 255)
            return null;

        PrinterCommandConstants.CMD_FONT[2] = (byte)n;
        return CommandJoiner.join(PrinterCommandConstants.CMD_FONT);
    }

    /**
     * 接口指令合成
     *
     * height 取值0~255，写入指令的第4个字节
     */
    public static byte[] buildHeightCommand(int height) {

        if (height > 255 || height < 0)
            return null;

        // The height goes into byte 3 of CMD_HEIGHT, not byte 2.
        PrinterCommandConstants.CMD_HEIGHT[3] = (byte)height;

        return CommandJoiner.join(PrinterCommandConstants.CMD_HEIGHT);
    }

    /**
     * 打印加粗文字
     * @param text  打印文字内容（按GBK编码）
     * @param e 写入 1B 45 指令的参数
     * @param f 写入 1B 4D 指令的参数，取值0~1
     * @param height 高度 取值0~4
     * @param width  宽度 取值0~4
     * @return 返回指令数据
     */
    public static byte[] buildBoldTextCommand(String text, int e, int f, int height, int width) {
        // height and width must be 0 to 4 because toDbHeight uses them as indexes into five-entry
        // tables. e is not range-checked and is cast straight into the bold command.
        if ((text.length() == 0) || (height < 0) || (height > 4) || (width < 0) || (width > 4)
                || (f < 0) || (f > 1))
            return null;
        byte[] textData;  //文字数组
        byte[] resultData;  //结果数组
        try {
            textData = text.getBytes("GBK");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return null;
        }
        //hex:1B 45 e	dec:27 69 e
        byte[] cmdBoldData = new byte[] { 0x1b, 0x45, (byte) e};
        //hex:1B 4D f  dec:27 77 f
        byte[] cmdFontData = new byte[] { 0x1b, 0x4D, (byte) f };
        //hex: 1D 21 n dec: 29 33 n
        byte[] cmdSizeData = new byte[] { 0x1D, 0x21, (byte) toDbHeight(height,width) };
        // The result is three 3-byte commands (bold, font, size) followed by the text, so the text
        // starts at offset 9. For four GBK bytes of text the array is 13 bytes long.
        resultData = new byte[textData.length+cmdBoldData.length+cmdFontData.length+cmdSizeData.length];
        System.arraycopy(cmdBoldData, 0, resultData, 0, cmdBoldData.length);//复制到结果数组
        System.arraycopy(cmdFontData, 0, resultData, cmdBoldData.length, cmdFontData.length);//复制到结果数组
        System.arraycopy(cmdSizeData, 0, resultData, cmdBoldData.length+cmdFontData.length, cmdSizeData.length);//复制到结果数组
        System.arraycopy(textData, 0, resultData, cmdBoldData.length+cmdFontData.length+cmdSizeData.length, textData.length);//复制到结果数组
        return resultData;
    }

    /**
     * 根据高度、宽度序号合成放大倍数字节（高度占高4位，宽度占低4位）。
     * @param height 高度序号
     * @param width 宽度序号
     * @return 放大倍数字节
     */
    private static int toDbHeight(int height, int width){
        // The tables map index n to n * 16 for height and to n for width, so the sum equals height
        // * 16 + width: height 2 and width 3 give 0x20 + 0x03 = 0x23. An index above 4 throws
        // ArrayIndexOutOfBoundsException.
        final byte[] DB_HIGHTS = new byte[]{0x00, 0x10, 0x20, 0x30, 0x40};
        final byte[] DB_WIDTHS = new byte[]{0x00, 0x01, 0x02, 0x03, 0x04};
        int N1 = DB_HIGHTS[height];
        int N2 = DB_WIDTHS[width];
        return N1 + N2;
    }

    /**
     * 接口指令合成
     *
     * x、y 取值0~7，合成为一个字节（x 占高4位，y 占低4位）
     */
    public static byte[] buildPositionCommand(int x, int y) {

        // Values above 7 are rejected, so each fits in its own 4-bit half and the sum never
        // carries into the other half.
        if (x < 0 || x > 7 || y < 0 || y > 7)
            return null;

        byte[] xArray = new byte[]{0x00, 0x10, 0x20, 0x30, 0x40, 0x50, 0x60, 0x70};
        byte[] yArray = new byte[]{0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07};

        // For example, x 3 and y 5 produce 0x30 + 0x05 = 0x35. This replaces the align/size byte
        // that buildTextCommand also writes into CMD_ALIGN_SIZE[2].
        PrinterCommandConstants.CMD_ALIGN_SIZE[2] = (byte) (xArray[x] + yArray[y]);

        return CommandJoiner.join(PrinterCommandConstants.CMD_ALIGN_SIZE);
    }

    /**
     * Writes the low 8 bits of value into byte 2 of CMD_BYTE_SETTING, with no range check, and
     * returns the joined command.
     */
    public static byte[] buildByteSettingCommand(int value) {
        PrinterCommandConstants.CMD_BYTE_SETTING[2] = (byte)value;
        return CommandJoiner.join(PrinterCommandConstants.CMD_BYTE_SETTING);
    }

    /**
     * Writes the low 8 bits of value into byte 2 of CMD_VALUE_SETTING, with no range check, and
     * returns the joined command.
     */
    public static byte[] buildValueSettingCommand(int value) {
        PrinterCommandConstants.CMD_VALUE_SETTING[2] = (byte)value;
        return CommandJoiner.join(PrinterCommandConstants.CMD_VALUE_SETTING);
    }

    /**
     * Builds CMD_DECIMAL from dec in the range 0 to 255; other values give null.
     */
    public static byte[] buildDecimalCommand(int dec) {

        if (dec > 255 || dec < 0)
            return null;

        // The value is split by 100, not 256: dec 255 puts 55 in byte 2 and 2 in byte 3, that is,
        // the last two decimal digits and then the hundreds.
        PrinterCommandConstants.CMD_DECIMAL[2] = (byte)(dec % 100);
        PrinterCommandConstants.CMD_DECIMAL[3] = (byte)(dec / 100);

        return CommandJoiner.join(PrinterCommandConstants.CMD_DECIMAL);
    }

    /**
     * Writes n, limited to 0 to 255, into byte 2 of CMD_CHECKED_BYTE; out-of-range values give
     * null.
     */
    public static byte[] buildCheckedByteCommand(int n) {

        if (n < 0 || n > 255)
            return null;

        PrinterCommandConstants.CMD_CHECKED_BYTE[2] = (byte) n;

        return CommandJoiner.join(PrinterCommandConstants.CMD_CHECKED_BYTE);
    }

    public static byte[] buildSplitDecimalCommand(int m) {

        if (m < 0 || m > 255)
            return null;

        // Uses the same decimal split as buildDecimalCommand: m 123 stores 23 in byte 2 and 1 in
        // byte 3.
        PrinterCommandConstants.CMD_SPLIT_DECIMAL[2] = (byte) (m % 100);
        PrinterCommandConstants.CMD_SPLIT_DECIMAL[3] = (byte) (m / 100);

        return CommandJoiner.join(PrinterCommandConstants.CMD_SPLIT_DECIMAL);
    }

    /**
     * Writes p, limited to 0 to 255, into byte 2 of CMD_OFFSET; other values give null.
     */
    public static byte[] buildOffsetCommand(int p) {

        if (p > 255 || p < 0)
            return null;

        PrinterCommandConstants.CMD_OFFSET[2] = (byte) p;

        return CommandJoiner.join(PrinterCommandConstants.CMD_OFFSET);
    }

    public static byte[] buildCounterCommand(int cLow) {

        if (cLow < 0 || cLow > 65535)
            return null;

        // Stores the low byte, then the high byte, of a 16-bit count: cLow 1000 gives 232 and 3,
        // and 65535 gives 0xFF in both.
        PrinterCommandConstants.CMD_COUNTER[2] = (byte) (cLow % 256);
        PrinterCommandConstants.CMD_COUNTER[3] = (byte) (cLow / 256);

        return CommandJoiner.join(PrinterCommandConstants.CMD_COUNTER);
    }

    /**
     * Accepts only 0 or 1 and writes it into byte 2 of CMD_AUTO.
     */
    public static byte[] buildAutoCommand(int auto) {

        if (auto < 0 || auto > 1)
            return null;

        PrinterCommandConstants.CMD_AUTO[2] = (byte) auto;

        return CommandJoiner.join(PrinterCommandConstants.CMD_AUTO);
    }

    public static byte[] buildPairCommand(int param) {

        if (param < 0 || param > 2)
            return null;

        // The same param, 0 to 2, goes into byte 2 of both arrays, which are then joined
        // first-then-second.
        PrinterCommandConstants.CMD_PAIR_FIRST[2] = (byte) param;
        PrinterCommandConstants.CMD_PAIR_SECOND[2] = (byte) param;

        return CommandJoiner.join(PrinterCommandConstants.CMD_PAIR_FIRST, PrinterCommandConstants.CMD_PAIR_SECOND);
    }

    public static byte[] buildChineseModeTextCommand(String text, int lineSpace, int alignment, int multiple) {
        // Requires lineSpace 0 to 19, alignment 0 to 3 and multiple 1 to 8; any other value
        // returns null before the text is encoded.
        if (lineSpace < 0 || lineSpace > 19 ||
                alignment < 0 || alignment > 3 ||
                multiple < 1 || multiple > 8) {
            return null;
        }
        byte[] textData;
        byte[] resultData;
        try {
            textData = text.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        // The seven-byte header is 1B 5A lineSpace alignment multiple, then the GBK byte length as
        // low byte and high byte: 300 text bytes give 0x2C and 0x01. Only the low 16 bits of the
        // length are kept.
        byte[] cashDrawerCommand = new byte[]
                {0x1b, 0x5a, (byte) lineSpace, (byte) alignment,
                        (byte) multiple, (byte) (textData.length & 0xff), (byte) ((textData.length & 0xff00) >> 8)};
        resultData = new byte[textData.length + cashDrawerCommand.length];
        System.arraycopy(cashDrawerCommand, 0, resultData, 0, cashDrawerCommand.length);
        System.arraycopy(textData, 0, resultData, cashDrawerCommand.length, textData.length);
        return resultData;
    }

    public static byte[] buildBarcodeCommand(String text, int barcodeType, int width, int height,
                                             int printText, int textPosition) {
        // barcodeType must be 0x41 to 0x49, width 2 to 6 and height 1 to 255, and the text must be
        // non-empty. printText and textPosition are not range-checked here but are masked below.
        if (barcodeType < 0x41 || barcodeType > 0x49 ||
                width < 2 || width > 6 ||
                height < 1 || height > 255 ||
                text.length() == 0 ) {
            return null;
        }
        byte[] textData;
        byte[] resultData;
        try {
            textData = text.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        // The sixteen-byte header holds four 1D-prefixed settings: width, height, printText masked
        // to bit 0, and textPosition masked to 0 to 3. It ends with 1D 6B, the type and the text
        // length. The length takes one byte, so only its low 8 bits are kept, and 260 text bytes
        // would be written as 4.
        byte[] cashDrawerCommand = new byte[]
                {0x1D, 0x77, (byte) width, 0x1D, 0x68, (byte) height, 0x1D, 0x66, (byte) (printText & 0x01),
                        0x1D, 0x48, (byte) (textPosition & 0x3), 0x1D, 0x6B, (byte) barcodeType, (byte) textData.length};
        resultData = new byte[textData.length + cashDrawerCommand.length];
        System.arraycopy(cashDrawerCommand, 0, resultData, 0, cashDrawerCommand.length);
        System.arraycopy(textData, 0, resultData, cashDrawerCommand.length, textData.length);
        return resultData;
    }

    /**
     * 直接返回重置指令数组，不经过拼接。
     */
    public static byte[] getResetCommand() {
        return PrinterCommandConstants.CMD_RESET;
    }

    /**
     * This builder and the two below take no arguments and each joins a single fixed constant
     * array.
     */
    public static byte[] buildLineFeedCommand() {
        return CommandJoiner.join(PrinterCommandConstants.CMD_LINE_FEED);
    }

    public static byte[] buildCashDrawerCommand() {
        return CommandJoiner.join(PrinterCommandConstants.CMD_CASH_DRAWER);
    }

    public static byte[] buildPaperCutCommand() {

        return CommandJoiner.join(PrinterCommandConstants.CMD_PAPER_CUT);
    }
}
