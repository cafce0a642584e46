/*
 * Builds one receipt as an ordered list of byte arrays, mixing PrintCommands entries with
 * GBK-encoded text, and hands the whole list to PrinterManager in a single print call.
 * onHandleIntent runs on the IntentService worker thread, reads the intent extras and passes them
 * to printReceipt.
 */
package com.kotlin.purchaseorder.ui.order.detail

import android.app.IntentService
import android.content.Intent
import com.kotlin.base.R
import com.kotlin.base.utils.StringValidator
import com.kotlin.base.utils.print.BluetoothPrinter
import com.kotlin.base.utils.print.PrintCommands
import com.kotlin.base.utils.print.PrinterManager
import java.io.UnsupportedEncodingException
import java.util.Date
import com.kotlin.base.utils.DateUtils

/**
 * 蓝牙打印服务
 */
class BluetoothPrintService(name: String) : IntentService(name) {

/**
 * Android creates services through a no-argument constructor, so this one supplies the name given
 * to IntentService.
 */
constructor() : this("BtService")

/**
* 打印消息
*/
private fun printReceipt(title: String, content: String, img: ByteArray?, qrcodeTitle: String?, printTime: Boolean) {
try {
// Entries are sent in list order, so each command applies to the text added after it.
val datas = ArrayList<ByteArray>()
// 初始化打印机
datas.add(PrintCommands.RESET)

//标题
datas.add(PrintCommands.ALIGN_CENTER) // 居中
datas.add(PrintCommands.ALIGN_LEFT)  // 靠左
datas.add(PrintCommands.BOLD_ON)      // 加粗
// Text goes out as GBK bytes so that Chinese characters reach the printer as double-byte codes.
datas.add((BluetoothPrinter.alignText(title, 0) + "\n").toByteArray(charset("gbk")))
datas.add(PrintCommands.LINE_FEED) // 换行
datas.add(PrintCommands.BOLD_OFF)

datas.add(PrintCommands.ALIGN_CENTER)
datas.add(PrintCommands.FONT_NORMAL)
// The content is written as given, with no newline added, so the caller supplies its own line
// breaks.
datas.add(content.toByteArray(charset("gbk")))

datas.add(PrintCommands.ALIGN_LEFT)

// These bytes arrive already converted by PrintBitmapCallback. When qrcodeTitle is null or empty,
// the caption falls back to "微信查单".
if (img != null && img.isNotEmpty()) {
        datas.add(img)
        //二维码
        datas.add((BluetoothPrinter.alignText(if (StringValidator.isNullOrEmpty(qrcodeTitle)) "微信查单" else qrcodeTitle!!, 0)).toByteArray(charset("gbk")))
        }

        datas.add(PrintCommands.LINE_FEED)

        //制表时间
        if (printTime) {
        // Uses the device clock at the moment of printing, not a time taken from the order.
        val dateStr = BluetoothPrinter.alignText("打印时间：" + DateUtils.formatDateWithPattern(Date(), "yyyy-MM-dd HH:mm:ss"), 0)
        datas.add(dateStr.toByteArray(charset("gbk")))
        datas.add(PrintCommands.LINE_FEED)
        }
        //技术支持
        val name = getString(R.string.application_name)
        datas.add((BluetoothPrinter.alignText("$name 提供技术支持", 0)+ "\n").toByteArray(charset("gbk")))

        // Three line feeds push the last printed line past the printer head.
        datas.add(PrintCommands.LINE_FEED)
        datas.add(PrintCommands.LINE_FEED)
        datas.add(PrintCommands.LINE_FEED)

        PrinterManager.getInstance(applicationContext).print(datas)
        }  catch (e: UnsupportedEncodingException) {
        e.printStackTrace()
        }}

        /**
         * Intents with no action are ignored, so callers must set one. A missing title or content
         * becomes "", and printTime defaults to false.
         */
        override fun onHandleIntent(intent: Intent?) {
        if (intent != null && intent.action != null) {
        val title = intent.getStringExtra("title")?:""
        val content = intent.getStringExtra("content")?:""
        val imgUrl = intent.getByteArrayExtra("img")
        val qrcodeTitle = intent.getStringExtra("qrcodeTitle")
        val printTime = intent.getBooleanExtra("printTime", false)
        printReceipt(title, content, imgUrl, qrcodeTitle, printTime)
        }
        }
        }
