/*
 * Turns an Android Bitmap into byte arrays for a receipt printer. toPrintBytes scales the image to
 * a dot width rounded up to whole bytes, then passes it through the PrintBitmapUtils grayscale,
 * binary and raster steps. toRasterBytes builds a GS * command by hand, packing pixels column by
 * column, eight rows to a byte.
 */
package com.kotlin.base.utils.print;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapRaster {

    /**
     * 转换为小票打印需要的数据
     */
    public static byte[] toPrintBytes(Bitmap srcBitmap,int printerWidth,int printerHeight)
    {

        // Rounding up to a multiple of 8 lets every row fill whole bytes: printerWidth 380 gives
        // (387/8)*8 = 384.
        int targetW = (printerWidth + 7) / 8 * 8;

        // Height keeps the aspect ratio, then rounds up to 8. A 200x100 bitmap at width 384 gives
        // 100*384/200 = 192, already a multiple of 8.
        int targetH = (srcBitmap.getHeight() * targetW / srcBitmap.getWidth() + 7) / 8 * 8;

        if (srcBitmap.getWidth() != targetW) {
            Bitmap scaleBitmap = imaging.PrintBitmapUtils.scaleBitmap(srcBitmap, targetW, targetH);
            srcBitmap = scaleBitmap;
        }

        byte[] data = imaging.PrintBitmapUtils.toBinaryBytes(imaging.PrintBitmapUtils.toGrayscale(srcBitmap));

        // The raster step receives targetW together with printerHeight as passed in, not the
        // computed targetH.
        byte[] resData = imaging.PrintBitmapUtils.toRasterCommand(data, targetW, printerHeight);

        return resData;
    }

    /**
     * 转换bitmap点阵数据
     */
    public static byte[] toRasterBytes(Bitmap b_map) {
        int width = b_map.getWidth();
        int height = b_map.getHeight();
        byte[] data = new byte[4 + (width + 7) / 8 * 8 * ((height + 7) / 8)];

        int k = 0;
        // 设置图片的打印方式
        // GS *
        data[k++] = 0x1D;
        data[k++] = 0x2A;
        // 设置图片的宽
        data[k++] = (byte) ((width - 1) / 8 + 1);
        // 设置图片的高
        data[k++] = (byte) ((height - 1) / 8 + 1);

        // 打印数据到data
        int n = 0;
        byte mask = 0;
        // Pixels are read column by column, top to bottom, and any non-white pixel sets its bit,
        // with the top pixel of each group of eight in the high bit. A column 12 pixels high gives
        // one full byte plus, through the check below, a second byte whose low four bits stay 0.
        for (int j = 0; j < width; j++) {
            for (int i = 0; i < height; i++) {
                if (b_map.getPixel(j, i) != Color.WHITE) {
                    mask |= (byte) (0x01 << (7 - n % 8));
                }
                n++;
                if (n % 8 == 0) {
                    data[k++] = mask;
                    n = 0;
                    mask = 0;
                }
            }
            if (n % 8 != 0) {
                data[k++] = mask;
                n = 0;
                mask = 0;
            }
        }
        System.out.println("data"+data);
        // Zero bytes pad the width to a multiple of 8 columns. For width 10 and height 12, p
        // becomes 6 and m 2, adding 12 zeros, which with 4 header bytes and 20 column bytes fills
        // all 36 slots.
        int p = width % 8;
        if (p != 0) {
            p = 8 - p;
            int m = height / 8;
            if (height % 8 != 0) {
                m = m + 1;
            }
            for (int i = 0; i < m * p; i++) {
                data[k++] = 0x00;
            }
        }
        return data;
    }


}
