/*
 * Lets the user choose which goods list view columns are enabled, then saves that choice.
 * initPreData reads the config from the serializable intent extra "goodsDisplayConfig", and
 * initPreViews then fills the adapter from its displayColumnList, so that order is required.
 * Tapping a row's check icon flips the item's enable flag in place, so the config's item objects
 * hold the edits until save. Saving posts a new config holding only displayColumnList through
 * CommonSettingRepository; the header arrow and system back both go through a confirm dialog
 * first.
 */
package com.kotlin.settingcenter.ui.setting.store

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.RvMargin16ItemDecoration
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.settingcenter.adapter.StoreListViewFieldSetAdapter
import com.kotlin.altaria.data.protocol.goods.GoodsDisplayConfig
import com.kotlin.altaria.data.respository.CommonSettingRepository

class StoreListViewFieldSetActivity : BaseActivity() {

    /**
     * Assigned in initPreData; access before that throws as it is lateinit, and the cast throws
     * when the extra is missing or of another type.
     */
    lateinit var goodsDisplayConfig:GoodsDisplayConfig

    override fun getLayoutResId(): Int {
        return R.layout.activity_store_list_view_field_set
    }

    private val saveButton by lazy { findViewById<Button>(R.id.btnSave) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.rv) }
    /**
     * Created with the activity rather than lazily, so it exists when initPreViews fills it and
     * wires its click listener.
     */
    val adapter = StoreListViewFieldSetAdapter()
    private val headerBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        goodsDisplayConfig = intent.getSerializableExtra("goodsDisplayConfig") as GoodsDisplayConfig
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        // Unlike the detail screen, no title is set here, so the header shows whatever the layout
        // provides.
        headerBar.callback = object :HeaderBar.BackCallback{
            override fun onBack() {
                goBack()
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(RvMargin16ItemDecoration())
        // The adapter's rows are the config's own items, so toggling them changes
        // displayColumnList too, which is what onSaveClick later sends.
        adapter.setNewData(goodsDisplayConfig.displayColumnList)
        recyclerView.adapter = adapter
        adapter.setOnItemChildClickListener { adapter, view, position ->
            handleItemChildClick(adapter,view,position)
        }
        saveButton.setOnClickListener {
            onSaveClick(it)
        }
    }

    private fun handleItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A position with no item, such as a click that arrives after the data changed, is
        // ignored.
        val item = this.adapter.getItem(position) ?: return
        when(view.id){
            // Required columns show the disabled icon: a tap only opens a notice whose buttons
            // both dismiss it, and enable is not touched.
            R.id.imgViewCheckDisabled -> {
                InputTipDialog.create(this,"${item.value}是必选项",null,object :InputTipDialog.InputTipListener{
                    override fun onConfirm(dailog: InputTipDialog, text: String?) {
                        dailog.dismiss()
                    }

                    override fun onCancel(dailog: InputTipDialog) {
                        dailog.dismiss()
                    }

                },true,cancelString = "我知道了",btnStyle = 2).show()
            }
            R.id.imgViewCheck -> {
                // For example, a disabled item becomes enabled, and only its row is rebound.
                item.enable = !item.enable
                this.adapter.notifyItemChanged(position)
            }
        }
    }

    private fun onSaveClick(view:View) {
        showLoadingSimple()
        val repository = CommonSettingRepository
        // A new object, so only the list view columns are set and every other field keeps its
        // no-argument constructor value.
        val goodsDisplayConfig = com.kotlin.altaria.data.protocol.goods.GoodsDisplayConfig()
        goodsDisplayConfig.displayColumnList = this.goodsDisplayConfig.displayColumnList
        repository.saveGoodsDisplayConfig(goodsDisplayConfig)
                .subscribeWithLifecycleBinding(object : SimpleObserver<Any>(){
                    // After an error the screen stays open with the toggles intact, so saving can
                    // be retried.
                    override fun onError(e: Throwable) {
                        hideLoading()
                        ErrorUtils.showError(e)
                    }

                    // Any emitted value is treated as success and its content is ignored.
                    override fun onNext(result: Any) {
                        hideLoading()
                        finish()
                        ToastUtils.showMessage("保存成功")
                    }
                })
    }

    private fun goBack() {
        showBackConfirmDialog()
    }

    /**
     * Back never finishes directly; it always routes through the confirmation dialog.
     */
    override fun onBackPressed() {
        goBack()
    }

    private fun showBackConfirmDialog() {
        // Finishing happens only on confirm; unsaved toggles are then lost.
        showAlertDialog("直接返回将不会保存修改的数据\n确认要直接返回吗？") {
            finish()
        }
    }

}
