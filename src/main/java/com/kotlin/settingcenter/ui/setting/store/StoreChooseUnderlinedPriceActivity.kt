/*
 * Lets the user pick which price type in the config's priceTypes list is used as the underlined
 * price, and saves that pick. The config comes from the "goodsDisplayConfig" intent extra and must
 * be present, because the non-null cast throws otherwise. The adapter shows the list and
 * highlights the row whose id matches selectedPriceTypeId. A row click updates both the config and
 * that id, then rebinds the list. Saving shows a loading indicator, sends only underlinedPriceId,
 * and closes the screen on success.
 */
package com.kotlin.settingcenter.ui.setting.store

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.RvMargin16ItemDecoration
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.settingcenter.adapter.StoreChooseUnderlinedPriceAdapter
import com.kotlin.altaria.data.protocol.goods.GoodsDisplayConfig
import com.kotlin.altaria.data.respository.CommonSettingRepository

/**
 * 商品显示样式 选择划线价
 */
class StoreChooseUnderlinedPriceActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_store_choose_underlined_price
    }

    lateinit var goodsDisplayConfig: GoodsDisplayConfig

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)

        goodsDisplayConfig = intent.getSerializableExtra("goodsDisplayConfig") as GoodsDisplayConfig

    }

    private val tabBar: HeaderBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }
    /**
     * Created along with the activity, before any views exist, and attached to the RecyclerView in
     * initPreViews.
     */
    val adapter = StoreChooseUnderlinedPriceAdapter()
    private val rv: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv) }

    private val btnSave: Button by lazy { findViewById<Button>(R.id.btnSave) }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)

        //RecyclerView
        rv.layoutManager = LinearLayoutManager(this)
        rv.addItemDecoration(RvMargin16ItemDecoration())
        rv.adapter = adapter
        // Setting the selected id before setNewData means the first bind already highlights the
        // saved choice.
        adapter.selectedPriceTypeId = goodsDisplayConfig.underlinedPriceId
        adapter.setNewData(goodsDisplayConfig.priceTypes)
        adapter.setOnItemClickListener { adapter, view, i ->
            onPriceTypeItemClick(adapter, view, i)
        }


        //保存按钮
        btnSave.setOnClickListener { onSaveClick(it) }
    }


    /**
     * 更新UI
     */
    private fun onPriceTypeItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        // Looks up the clicked row in this activity's adapter data by position and casts it to
        // PriceTypeBean. The selected id is stored in the config so the save sends it.
        goodsDisplayConfig.underlinedPriceId = (this.adapter.data[i] as PriceTypeBean).priceTypeId
        this.adapter.selectedPriceTypeId = goodsDisplayConfig.underlinedPriceId
        // Rebinds every row so the old highlight is cleared and the new one drawn.
        this.adapter.notifyDataSetChanged()

    }

    /**
     * 保存划线价选择
     */
    private fun onSaveClick(view: View) {
        showLoadingSimple()

        CommonSettingRepository.saveGoodsDisplayConfig(GoodsDisplayConfig().apply { underlinedPriceId = goodsDisplayConfig.underlinedPriceId }).subscribeWithLifecycleBinding(object : SimpleObserver<Any>() {
            // Both callbacks hide the loading indicator so it does not stay on screen after either
            // outcome.
            override fun onError(e: Throwable) {
                hideLoading()

                ErrorUtils.showError(e)
            }

            override fun onNext(result: Any) {
                hideLoading()
                finish()

                ToastUtils.showMessage("保存成功")
            }
        })


    }

}
