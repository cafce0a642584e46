/*
 * Lets the user choose which fields of the order-detail export template are exported, save that
 * choice, and export a sample file. On start the template is loaded and its fields, minus the
 * thumbnail field, fill the adapter. Tapping a row's check icon toggles is_export on objects
 * shared with the template's own list. Saving sends that full list back and closes the screen.
 * Preview sends the list, polls the task list until the task has a file address, downloads the
 * file and offers sharing or opening it. Save does nothing, and preview sends an empty list, until
 * the template has loaded.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kotlin.base.common.ResultCallback
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.FileOpenUtils
import com.kotlin.base.utils.FileUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.RvMargin16ItemDecoration
import com.kotlin.settingcenter.R
import com.kotlin.settingcenter.adapter.SaleOrderDownloadedTableAdapter
import com.kotlin.altaria.data.protocol.TaskListResultItem
import com.kotlin.altaria.data.protocol.print.EditTemplateRequest
import com.kotlin.altaria.data.protocol.print.PreviewExportOrderRequest
import com.kotlin.altaria.data.protocol.print.PreviewExportOrderResult
import com.kotlin.altaria.data.protocol.print.Template
import com.kotlin.altaria.data.protocol.print.TemplateField
import com.kotlin.altaria.data.protocol.print.TemplateFieldDetail
import com.kotlin.altaria.data.respository.PrintExportRepository
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import sharing.WxShareManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import java.io.File
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * 说明：下载模版设置
 */

class SaleOrderDownloadedTableActivity : BaseActivity() {

    /**
     * Set only in the load's onNext; saveTemplate and previewExport read its field list.
     */
    var template: Template? = null

    /**
     * Shows the filtered fields, but its items are the same objects held in template's list, so
     * toggles made here are what save and preview send.
     */
    var adapter = SaleOrderDownloadedTableAdapter()

    private val recyclerView: SwipeRecyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.rv) }

    private val saveTextView: TextView by lazy { findViewById<TextView>(R.id.tvSave) }

    private val backLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layoutBack) }
    private val backImageView: ImageView by lazy { findViewById<ImageView>(R.id.imgViewBack) }
    private val previewButton: Button by lazy { findViewById<Button>(R.id.btnPreview) }


    override fun isNavigationBarDark(): Boolean? {
        return true
    }

    override fun getLayoutResId(): Int = R.layout.activity_sale_order_downloaded_table

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)

        // Confirms before leaving, because toggled fields are only kept if the user saves.
        backLayout.setOnClickListener { view ->
            showExitConfirm(this@SaleOrderDownloadedTableActivity, view)
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(RvMargin16ItemDecoration());

        adapter.setOnItemChildClickListener { adapter, view, i ->
            onItemChildClick(this@SaleOrderDownloadedTableActivity, adapter, view, i)
        }

        saveTextView.setOnClickListener {

            saveTemplate()

        }


        previewButton.setOnClickListener {
            previewExport()

        }


    }


    override fun initDataAfterViews() {
        super.initDataAfterViews()
        // Stays visible until onNext or onError hides it.
        showLoadingSimple()
        //获取已选中的字段

        PrintExportRepository.getTemplate(HttpBusinessConstant.TEMPLATE_TYPE_ORDER_DETAIL)
            .subscribeWithLifecycleBinding(object : SimpleObserver<Template>() {
                override fun onNext(templateLi: Template) {
                    hideLoading()

                    template = templateLi
                    //排除缩略图字段
                    val fieldList = templateLi.templateFieldDetailList?.filter { it.field_code != "goodsThumb" }
                    // A null field list becomes an empty list, so the screen shows no rows.
                    adapter.setNewData(fieldList ?: ArrayList())
                }

                override fun onError(e: Throwable) {
                    ErrorUtils.showError(e)
                    hideLoading()
                }
            }, this)


    }


    private fun showExitConfirm(activity: SaleOrderDownloadedTableActivity, view: View) {
        val message = "直接返回将不会保存修改的数据\n确认要直接返回吗？"
        InputTipDialog.create(activity, message, null, object : InputTipDialog.InputTipListener {

            override fun onConfirm(dailog: InputTipDialog, text: String?) {
                dailog.dismiss()
                activity.finish()
            }

            override fun onCancel(dailog: InputTipDialog) {
                dailog.dismiss()
            }
        }).show()
    }


    /**
     * On a drag, swaps the two entries in adapter.data and animates the move; for example,
     * dragging row 2 onto row 3 swaps those two. It changes neither sort_order nor the order of
     * template's list.
     */
    val itemTouchCallback = object : OnItemMoveListener {
        override fun onItemMove(
            srcHolder: RecyclerView.ViewHolder,
            targetHolder: RecyclerView.ViewHolder
        ): Boolean {
            // Item被拖拽时。
            // Notify the adapter of the move.
            val fromPosition = srcHolder.adapterPosition
            val toPosition = targetHolder.adapterPosition
            Collections.swap(adapter.data, fromPosition, toPosition)
            adapter.notifyItemMoved(fromPosition, toPosition)
            return true
        }

        override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder) {
            // Item被滑动删除时。
            val adapterPosition = srcHolder.adapterPosition
        }
    }

    private fun onItemChildClick(
        activity: SaleOrderDownloadedTableActivity,
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        i: Int
    ) {
        // i indexes the adapter's filtered list, not template's full list.
        var item = activity.adapter.data[i] as TemplateFieldDetail
        when (view.id) {
            // Values 1 and 2 alternate, 1 to 2 and 2 to 1; any other value, including 0, becomes 1
            // on the first tap.
            R.id.imgViewCheck -> {
                //切换导出状态
                if (item.is_export == 1L) {
                    item.is_export = 2L
                } else {
                    item.is_export = 1L
                }
            }
            // The disabled icon leaves the item unchanged and only shows a one-button notice.
            R.id.imgViewCheckDisabled -> {
                //序号是必选项
                var title = "序号是必选项"
                InputTipDialog.create(activity, title, null, object :
                    InputTipDialog.InputTipListener {


                    override fun onConfirm(dailog: InputTipDialog, text: String?) {
                        dailog.dismiss()
                    }

                    override fun onCancel(dailog: InputTipDialog) {
                        dailog.dismiss()
                    }

                }, true, null, "我知道了", null, null, 2).show()
            }
        }
        // Redraws the row in every branch so the icon matches is_export.
        activity.adapter.notifyItemChanged(i)
    }


    private fun saveTemplate() {
        // Without a loaded template, no loading is shown and no request is sent.
        template?.let {
            showLoadingSimple()
            // Maps template's full list, including goodsThumb, in the template's order rather than
            // the adapter's on-screen order.
            val fieldList = it.templateFieldDetailList?.map {
                TemplateField(
                    it.field_code,
                    it.field_id,
                    it.is_export,
                    it.is_lock,
                    it.is_show,
                    it.sort_order
                )
            }
            val request = EditTemplateRequest(
                fieldList,
                it.templateId,
                template?.templateType
            )
            PrintExportRepository.saveTemplate(request)
                .subscribeWithLifecycleBinding(object : SimpleObserver<Any>() {
                    override fun onNext(t: Any) {
                        hideLoading()
                        ToastUtils.showMessage("更新成功")

                        // Closes the screen only after the server has accepted the save.
                        finish()
                    }

                    override fun onError(e: Throwable) {
                        hideLoading()
                        ErrorUtils.showError(e)
                    }
                }, this)


        }
    }

    private fun downloadFromUrl(filePath: String?) {
        var fileEndName = ""
        // The address must be non-empty and contain "http"; otherwise a failure toast is shown and
        // nothing is downloaded.
        if (!filePath.isNullOrEmpty() && filePath.contains("http")) {
            // Takes the text after the last dot; if there is no dot, substringAfterLast returns
            // the whole address.
            fileEndName = filePath.substringAfterLast(".")
        } else {
            hideLoading()
            showContextToast("下载不成功\n请重试")
            return
        }
        if (fileEndName.isEmpty()) {
            fileEndName = "xlsx"
        } else if (fileEndName.contains("?")) {
            fileEndName = fileEndName.substringBefore("?")
        }
        // Starts with a slash because the full path is built by plain concatenation with
        // filePathUp.
        val fileName = "/销售订单下载表格模板.$fileEndName"

        val filePathUp = FileUtils.findFile(fileName)
        // A null or empty directory ends the download with the same failure toast.
        if (filePathUp.isNullOrEmpty()) {
            showContextToast("下载不成功\n请重试")
            hideLoading()
            return
        }

        FileUtils.download(
            this,
            filePath,
            filePathUp,
            fileName,
            object : ResultCallback {
                override fun onSuccess() {
                    hideLoading()
                    // Registers the share manager with the application context before the dialog
                    // that offers sharing is shown.
                    scanMediaFile()

                    val activity = this@SaleOrderDownloadedTableActivity
                    val inputTipDialog = InputTipDialog.create(activity,
                        "下载成功",
                        null,
                        object : InputTipDialog.InputTipListener {
                            // The "微信分享" button shares the downloaded file at filePathUp +
                            // fileName.
                            override fun onConfirm(dailog: InputTipDialog, text: String?) {
                                WxShareManager.shareLocalFile(activity, File("$filePathUp$fileName"))
                            }

                            override fun onCancel(dailog: InputTipDialog) {

                                try {
                                    FileOpenUtils.openFile(activity, File("$filePathUp$fileName"))
                                } catch (e: Exception) {
                                    Log.e("TAG", "openFile", e)
                                    try {
                                        FileOpenUtils.openFileWithType(
                                            activity,
                                            File("$filePathUp$fileName"),
                                            "*/*"
                                        )
                                    } catch (e: Exception) {
                                        Log.e("TAG", "openFile1", e)
                                        ToastUtils.showMessage("文件打开失败，您可以手动打开手机的文件管理应用查看文件")
                                    }
                                }
                            }
                        },
                        true,
                        "微信分享",
                        "查看",
                        null,
                        null,
                        null,
                        "文件已下载到本地目录：$filePathUp$fileName"
                    )
                    // Back or a tap outside also closes the dialog.
                    inputTipDialog.setCanceledOnTouchOutside(true)
                    inputTipDialog.setCancelable(true)
                    inputTipDialog.show()

                }

                override fun onFailure() {
                    hideLoading()
                    showContextToast("下载不成功\n请重试")
                }
            })


    }

    private fun previewExport() {
        showLoadingSimple()

        //获取已选中的字段
        var fieldDetailList = template?.templateFieldDetailList ?: ArrayList<TemplateFieldDetail>()
        var request = PreviewExportOrderRequest(fieldDetailList)
        PrintExportRepository.previewExportOrder(request)
            .flatMap {
                pollExportTask(it)
            }.subscribeWithLifecycleBinding(object : SimpleObserver<String>() {
            override fun onNext(result: String) {
                // An empty address means the poll ended without a file.
                if (result.isEmpty()) {
                    hideLoading()
                    showContextToast("下载不成功\n请重试")
                    return
                }
                // The loading indicator stays up until the download callback hides it.
                downloadFromUrl(result)
            }

            override fun onError(e: Throwable) {
                hideLoading()
                ErrorUtils.showError(e)
            }
        })


    }

    // 轮询导出任务，最多15次，取第一个有文件地址的结果
    private fun pollExportTask(result: PreviewExportOrderResult): ObservableSource<String> {
        // The first task query runs after 500 ms, then every 2000 ms, so 15 ticks span 500 + 14 ×
        // 2000 = 28500 ms. If no tick yields a file address, onNext gets "" and shows the failure.
        return Observable.interval(500L, 2000L, TimeUnit.MILLISECONDS)
            .take(15)
            .flatMap {
                // Each tick fetches the whole task list once; because this is flatMap, a slow
                // query can still be running when the next tick starts.
                queryExportFile(result, it)
            }
            .filter {
                // Drops blank results (task not found, not complete, or no files); take(1) then
                // stops the interval at the first real address.
                it.isNotEmpty()
            }.take(1)
            .defaultIfEmpty("")
    }

    private fun queryExportFile(
        result: PreviewExportOrderResult,
        it: Long?
    ): ObservableSource<String> {
        // The tick value is not used; each call looks for the same task in a fresh list.
        return PrintExportRepository.getTaskList()
            .map {
                findExportedFile(result, it)
            }
    }

    private fun findExportedFile(
        result: PreviewExportOrderResult,
        it: List<TaskListResultItem>?
    ): String {
        return it?.firstOrNull {
            // Compares taskId, converted to Long, with the task id returned by the preview
            // request.
            it.taskId?.toLong() == result.task_id
        }?.let {
            // A complete task yields its first file, for example "u1" from ["u1", "u2"]; null or
            // empty files give null, which the elvis turns into "".
            if (it.status == HttpBusinessConstant.TASK_STATUS_COMPLETE) {
                it.files?.firstOrNull()
            } else {
                ""
            }
        } ?: ""
    }

    private fun scanMediaFile() {
        // Only registers the share manager with the application context; called on download
        // success.
        WxShareManager.register(applicationContext)
    }


}
