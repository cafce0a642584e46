/*
 * Handles the buttons of a dialog about a saved file. Cancel opens the file in an external app,
 * and confirm shares it through WxShareManager.
 */
package com.kotlin.ordercenter.ui.order.detail

import android.util.Log
import com.kotlin.base.utils.FileOpenUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.RedTipDialog
import java.io.File
import sharing.WxShareManager

class OpenFileCallbackF(private val caller: OrderDetailActivity, private val dir: String?, private val fileName: String) : RedTipDialog.ConfirmCallback{
    override fun onCancel(dailog:RedTipDialog){
         try {
            // The path is joined without a separator, so dir needs a trailing one; a null dir
            // yields a path beginning with "null".
            FileOpenUtils.openFile(caller, File(dir + fileName))
        } catch (e: Exception) {
            Log.e("TAG", "openFile", e)
             try {
                 // The first failure falls back to the wildcard type, and a second failure only
                 // shows a toast asking the user to open the file manually.
                 FileOpenUtils.openFileWithType(caller, File(dir + fileName), "*/*")
             } catch (e1: Exception) {
                 Log.e("TAG", "openFile1", e1)
                 ToastUtils.showMessage("文件打开失败，您可以手动打开手机的文件管理应用查看文件")
             }
        }
    }

    override fun onConfirm(dailog:RedTipDialog,text:String?){
        WxShareManager.shareLocalFile(caller, File(dir + fileName));
    }


}
