/*
 * Lets the user create a warehouse entry, or edit or delete one passed in the launching intent as
 * a serialized StockBean under "stockBean". initPreViews picks the mode from that extra and, when
 * editing, fills the fields and stockRequest. initListeners wires the input watchers and the save
 * and delete actions. Each presenter call passes a path string, and results come back through
 * onDataResult or onMessageResult keyed by that same string, so the literals must match exactly. A
 * successful create, update or delete shows a toast and closes the screen.
 */
package com.kotlin.settingcenter.ui.setting.system

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.kotlin.base.data.bus.StockRefreshEvent
import com.kotlin.base.data.protocol.CreatStockReq
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.widgets.EmptyTextWatcher
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.InputTipDialog.InputTipListener
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity

class CreatOrEditStockActivity : BaseSettingInfoDarkThemeActivity() {
    private val tvSave: TextView by lazy { findViewById<TextView>(R.id.tv_save) }
    private val tvDelete: TextView by lazy { findViewById<TextView>(R.id.tv_delete) }
    private val switchViewDisable: SwitchCompat by lazy { findViewById<SwitchCompat>(R.id.switchViewDisable) }
    private val tvLimit: TextView by lazy { findViewById<TextView>(R.id.tv_limit) }
    private val edtRemark: EditText by lazy { findViewById<EditText>(R.id.edt_remark) }
    private val edtName: EditText by lazy { findViewById<EditText>(R.id.edt_name) }
    private val tabBar: HeaderBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }

    /**
     * 当前要修改的仓库
     */
    var stockBean: StockBean? = null

    /**
     * 保存请求临时数据变量
     */
    var stockRequest = CreatStockReq()

    override fun initListeners() {
        tvDelete.setClickAction {
            InputTipDialog.create(
                this, "确定要删除该仓库吗？",
                callBack = DeleteConfirmListener(this)
            ).show()
        }
        edtRemark.addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // The counter is rebuilt from the full text on every change, so typing "abc" shows
                // "3/200".
                tvLimit.text = "${edtRemark.text.toString().length}/200"
            }
        })
        edtName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Save is enabled whenever the name has any character, including only spaces.
                tvSave.isEnabled = !(s == null || s.isEmpty())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        tvSave.setClickAction {
            val name = edtName.text.toString()
            val remark = edtRemark.text.toString()
            if (name.isEmpty()) {
                this@CreatOrEditStockActivity.showContextToast("请输入仓库名称")
            }
            else{
                // The name is trimmed only here, so the emptiness check above sees the untrimmed
                // text.
                stockRequest.name = name.trim()
                stockRequest.remark = remark
                // A checked switch sends status 2, otherwise 1; edit mode sets the switch from
                // status == 2, so an unchanged switch sends back 2 for 2 and 1 for anything else.
                stockRequest.status = if (switchViewDisable.isChecked) 2 else 1
                if (stockBean == null) {
                    presenter.createStock("web/stock-srv/v0/warehouse/create", stockRequest)
                }
                else {
                    // The path template and the id are passed separately; the id falls back to 0
                    // when stockBean is null.
                    presenter.updateStock("web/stock-srv/v0/warehouse/update/{warehouseId}", stockRequest, stockBean?.warehouseId ?: 0)
                }
            }
        }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        // A missing extra casts to null and selects create mode; delete is hidden because there is
        // nothing to delete.
        stockBean = intent.getSerializableExtra("stockBean") as StockBean?
        if (stockBean == null) {
            tabBar.getTitleView().text = "新增仓库"
            tvDelete.setVisibleOrGone(false)
        } else {
            tabBar.getTitleView().text = "编辑仓库"
            stockBean?.run {
                edtName.setText(name)
                tvSave.isEnabled = true
                edtRemark.setText(remark)
                switchViewDisable.isChecked = status == 2
                stockRequest.name = name
                stockRequest.remark = remark
                stockRequest.status = status
                // Set directly because it is built from the bean's remark; a null remark shows
                // "0/200".
                tvLimit.text = "${remark?.length ?: 0}/200"
            }
        }
    }

    override fun onMessageResult(path: String, msg: String) {
        // Only messages for the delete path are shown, in a dialog; messages for create and update
        // are ignored here.
        if (path == "web/stock-srv/v0/warehouse/delete/{warehouseId}") {
            InputTipDialog.create(
                this, msg, callBack = DialogDismissListener(), btnStyle = 1
            ).show()
        }
    }

    override fun onDataResult(path: String, data: Any) {
        // Posted before the path check, so any data result, even for an unmatched path, triggers a
        // stock refresh.
        Bus.post(StockRefreshEvent())
        when (path) {
            "web/stock-srv/v0/warehouse/update/{warehouseId}" -> {
                this@CreatOrEditStockActivity.showContextToast("仓库更新成功")
                finish()
            }
            "web/stock-srv/v0/warehouse/create" -> {
                this@CreatOrEditStockActivity.showContextToast("仓库创建成功")
                finish()
            }
            "web/stock-srv/v0/warehouse/delete/{warehouseId}" -> {
                this@CreatOrEditStockActivity.showContextToast("仓库删除成功")
                finish()
            }
        }
    }

    companion object {
        /**
         * Both buttons just close the dialog; it is used for the delete message dialog created
         * with btnStyle 1.
         */
        class DialogDismissListener : InputTipListener {
            override fun onCancel(dailog: InputTipDialog) = dailog.dismiss()
            override fun onConfirm(dailog: InputTipDialog, text: String?) = dailog.dismiss()
        }
        /**
         * Declared in the companion, not as an inner class, so it holds no implicit activity
         * reference and is given the activity explicitly to reach presenter and stockBean.
         */
        class DeleteConfirmListener(private val activity: CreatOrEditStockActivity) : InputTipListener {
            override fun onConfirm(dailog: InputTipDialog, text: String?) {
                dailog.dismiss()
                // The dialog is dismissed before the request is sent; the id falls back to 0 when
                // stockBean is null.
                activity.presenter.deleteStock("web/stock-srv/v0/warehouse/delete/{warehouseId}", activity.stockBean?.warehouseId ?: 0)
            }

            override fun onCancel(dailog: InputTipDialog) {
                dailog.dismiss()
            }
        }
    }

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectCreatOrEditStockActivity(this)
    }

    override fun getTitleBar(): View? {
        return tabBar
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_cangku_creat_edit
    }
}
