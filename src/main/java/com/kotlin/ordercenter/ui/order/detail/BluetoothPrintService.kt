/*
 * Builds a receipt as a list of printer-command and GBK-encoded text chunks and sends it to a
 * Bluetooth printer from a background intent service. onHandleIntent reads the title, body,
 * optional QR images with captions, a scene flag, a print-time flag and a logo address from the
 * intent extras. It passes them to printReceipt, which appends chunks in print order: reset,
 * optional logo, enlarged title, body, up to two QR codes, optional timestamp and a support line.
 * The finished list goes to PrinterManager in one call.
 */
package com.kotlin.ordercenter.ui.order.detail

import android.app.IntentService
import android.content.Intent
import com.kotlin.base.R
import com.kotlin.base.utils.GlideUtils
import com.kotlin.base.utils.StringValidator
import com.kotlin.base.utils.print.BitmapPrinter
import com.kotlin.base.utils.print.BluetoothPrinter
import com.kotlin.base.utils.print.PrintCommands
import com.kotlin.base.utils.print.PrinterManager
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.Date
import com.kotlin.base.utils.DateUtils

/**
 * The no-argument constructor gives the worker thread the name "BtService"; Android needs that
 * constructor to create the service.
 */
class BluetoothPrintService : IntentService {
    constructor() : super("BtService")
    constructor(name: String) : super(name)

    companion object {
        const val TAG = "BluetoothPrintService"
    }

    /**
     * Chunks are added in the order they print, and each command affects the bytes after it, so a
     * command must come before the text it styles.
     */
    private fun printReceipt(
        title: String,
        content: String,
        img: ByteArray?,
        qrcodeTitle: String?,
        img2: ByteArray?,
        qrcodeTitle2: String?,
        multiQrScene: Int,
        printTime: Boolean,
        companyLOGO: String?
    ) {
        try {
            val datas: MutableList<ByteArray> = ArrayList()
            // The reset command goes first, ahead of any alignment or size command.
            datas.add(PrintCommands.RESET)

            // 打印logo
            if (!companyLOGO.isNullOrEmpty()) {
                datas.add(PrintCommands.ALIGN_CENTER)
                // The logo is scaled to its own width; if bitmapToBytes returns null, the logo is
                // skipped but centering stays on.
                val bitmap = GlideUtils.loadBitmap(this@BluetoothPrintService, companyLOGO)
                val logoBitmap = BitmapPrinter.scaleBitmap(bitmap, bitmap.width)
                val bytes = BitmapPrinter().bitmapToBytes(logoBitmap)
                if (null != bytes) datas.add(bytes)
            }
            datas.add(PrintCommands.ALIGN_CENTER)
            datas.add(PrintCommands.TITLE_SIZE)
            // The title ends with a newline so the commands that follow start on a fresh line.
            datas.add((BluetoothPrinter.alignText(title, 0) + "\n").toByteArray(Charset.forName("gbk")))
            datas.add(PrintCommands.LINE_FEED)
            // These commands undo the title's size and centering so the body prints left-aligned
            // in the normal font.
            datas.add(PrintCommands.ALIGN_LEFT)
            datas.add(PrintCommands.FONT_NORMAL)
            datas.add(PrintCommands.HEADER_STYLE_OFF)
            datas.add(content.toByteArray(Charset.forName("gbk")))
            datas.add(PrintCommands.ALIGN_CENTER)
            // The first QR code prints only when img is non-null and non-empty; a null or empty
            // caption falls back to "微信查单".
            if (null != img && img.isNotEmpty()) {
                datas.add(img)
                datas.add((BluetoothPrinter.alignText(
                                if (!StringValidator.isNullOrEmpty(qrcodeTitle)) {
                                    qrcodeTitle!!
                                } else {
                                    "微信查单"
                                },
                                0).toByteArray(Charset.forName("gbk"))))
            }
            // A multiQrScene of 1 suppresses the second QR code; otherwise it prints whenever img2
            // is non-empty.
            if (null != img2 && img2.isNotEmpty() && multiQrScene != 1) {
                datas.add(PrintCommands.LINE_FEED)
                datas.add(img2)
                datas.add((BluetoothPrinter.alignText(
                        if (!StringValidator.isNullOrEmpty(qrcodeTitle2)) {
                            qrcodeTitle2!!
                        } else {
                            "微信查单"
                        },
                        0
                    ).toByteArray(Charset.forName("gbk"))))
            }
            datas.add(PrintCommands.LINE_FEED)
            datas.add(PrintCommands.LINE_FEED)
            if (printTime) {
                // This local value shadows the printTime parameter inside the block.
                val printTime = "打印时间：" + DateUtils.formatDateWithPattern(Date(), "yyyy-MM-dd HH:mm:ss")
                datas.add(BluetoothPrinter.alignText(printTime, 0).toByteArray(Charset.forName("gbk")))
                datas.add(PrintCommands.LINE_FEED)
            }
            datas.add(((BluetoothPrinter.alignText(
                    getString(R.string.application_name) + " 提供技术支持",
                    0
                ) + "\n").toByteArray(Charset.forName("gbk"))))

            datas.add(PrintCommands.LINE_FEED)
            datas.add(PrintCommands.LINE_FEED)
            datas.add(PrintCommands.LINE_FEED)
            // All chunks go to the printer together, so nothing prints until the whole list is
            // built.
            PrinterManager.getInstance(applicationContext).print(datas)
        } catch (e: UnsupportedEncodingException) {
            // Only an encoding failure is caught here; it is logged and the print call is skipped.
            e.printStackTrace()
        }
    }


    override fun onHandleIntent(intent: Intent?) {
        // Intents without an action are ignored, although no particular action value is required.
        if (intent != null && intent.action != null) {
            // A missing title or content becomes an empty string, while other missing extras stay
            // null and printReceipt skips those parts.
            val title = intent.getStringExtra("title") ?: ""
            val content = intent.getStringExtra("content") ?: ""
            val img = intent.getByteArrayExtra("img")
            val qrcodeTitle = intent.getStringExtra("qrcodeTitle")
            val img2 = intent.getByteArrayExtra("img2")
            val qrcodeTitle2 = intent.getStringExtra("qrcodeTitle2")
            // The second QR code scene defaults to 0 when the extra is missing
            val multiQrScene = intent.getIntExtra("multiQrScene", 0)
            val printTime = intent.getBooleanExtra("printTime", false)
            val companyLOGO = intent.getStringExtra("companyLOGO")
            printReceipt(
                title,
                content,
                img,
                qrcodeTitle,
                img2,
                qrcodeTitle2,
                multiQrScene,
                printTime,
                companyLOGO
            )
        }
    }
}
