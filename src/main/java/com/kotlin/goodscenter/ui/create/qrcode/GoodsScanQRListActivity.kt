/*
 * Edits barcodes for up to three unit slots, each shown in its own swipeable list with a unit
 * label. A code enters from the camera scan screen, from the manual input screen, or from a bus
 * message carrying "pda_scan_data". Scanned codes are checked for duplicates and then sent to the
 * input screen. That screen returns a Barcode, which is added to the slot whose path matches its
 * unitRef, and the views are redrawn. The bus subscription is made in onResume and dropped in
 * onPause. Leaving the screen returns the whole barcodeLists as RESULT_OK.
 */
package com.kotlin.goodscenter.ui.create.qrcode

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.kotlin.base.data.protocol.goods.edit.Barcode
import com.kotlin.base.data.protocol.goods.edit.BarcodeLists
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.ui.HwScanQRCodeActivity
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.ScanItemAdapter
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpActivity
import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.jetbrains.anko.startActivityForResult

/**
 * 多单位多条码录入列表
 */
class GoodsScanQRListActivity : BaseGoodsMvpActivity() {
    /**
     * One entry per unit slot. The input handler and the delete listeners index entries 0, 1 and 2
     * directly, so that position order is assumed.
     */
    var barcodeLists = ArrayList<BarcodeLists>()
    /**
     * Both request codes only tell the two kinds of result apart in onActivityResult.
     */
    var goodsQrCodeInputRequest = 100
    var scanQrRequestCode = 200
    /**
     * Each adapter shows one slot's barcodes, and refreshUnitViews hands it that slot's list
     * through setData.
     */
    val adapter1 = ScanItemAdapter(this)
    val adapter2 = ScanItemAdapter(this)
    val adapter3 = ScanItemAdapter(this)


    override fun injectComponent(mComponent: GoodsActivityComponent?) {
        mComponent?.injectGoodsScanQRListActivity(this)
    }

    override fun getLayoutResId() = R.layout.activity_goods_scan_qrlist

    /**
     * A "BARCODELISTS" extra replaces the default list. If the list is still empty, three empty
     * slots are created, with unitRef built from the loop index: i = 1 gives "$.units[1]".
     */
    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.also {
            it.getSerializableExtra("BARCODELISTS")?.also {
                barcodeLists = it as ArrayList<BarcodeLists>
            }
        }
        if (barcodeLists.size == 0) {
            for (i in 0..2) {
                var unitRef = "$.units[$i]"
                var list = ArrayList<Barcode>()
                barcodeLists.add(BarcodeLists(list, unitRef = unitRef))
            }
        }
    }

    /**
     * In the header, the right icon opens the camera scan, the centre-right icon opens manual
     * input, and the left icon returns the result.
     */
    override fun initListeners() {
        with(headerBar) {
            rightIcon?.setOnClickListener { onScanClick(it) }
            imageCenterRight?.setOnClickListener { onInputClick(it) }
            leftIcon?.setOnClickListener { onBackClick(it) }
        }
    }

    /**
     * The three lists share one swipe menu creator, but each has its own click listener tied to
     * its slot index. The final refresh hides the slots that start empty.
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        with(recyclerView1) {
            layoutManager = LinearLayoutManager(this@GoodsScanQRListActivity)
            setSwipeMenuCreator(swipeMenuCreator)
            setOnItemMenuClickListener(itemMenuClickListener1)
            adapter = this@GoodsScanQRListActivity.adapter1
        }
        with(recyclerView2) {
            layoutManager = LinearLayoutManager(this@GoodsScanQRListActivity)
            setSwipeMenuCreator(swipeMenuCreator)
            setOnItemMenuClickListener(itemMenuClickListener2)
            adapter = this@GoodsScanQRListActivity.adapter2
        }
        with(recyclerView3) {
            layoutManager = LinearLayoutManager(this@GoodsScanQRListActivity)
            setSwipeMenuCreator(swipeMenuCreator)
            setOnItemMenuClickListener(itemMenuClickListener3)
            adapter = this@GoodsScanQRListActivity.adapter3
        }
        refreshUnitViews()
    }


    /**
     * A scan result with no "ScanQRCode" extra becomes an empty string, which handleScanResult
     * ignores. An input result is checked again for duplicates across all slots, because the code
     * may have been typed or edited there.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == scanQrRequestCode) {
            data?.also {
                val mScanQRCode = it.getStringExtra("ScanQRCode") ?: ""
                handleScanResult(mScanQRCode)
            }
        } else if (requestCode == goodsQrCodeInputRequest) {
            data?.also {
                it.getSerializableExtra("BARCODE")?.also {
                    var barcode = it as Barcode
                    if (containsBarcode(barcode.barcode)) {
                        showContextToast("已存在相同条码,不能重复添加")
                    } else {
                        //处理一下返回的barcode
                        barcode.unitRef?.apply {
                            if (this == BaseUnitTabLayout.pathUnitZero) {
                                barcodeLists[0].barcodes?.add(barcode)
                            } else if (this == BaseUnitTabLayout.pathUnitOne) {
                                barcodeLists[1].barcodes?.add(barcode)
                            } else if (this == BaseUnitTabLayout.pathUnitTwo) {
                                barcodeLists[2].barcodes?.add(barcode)
                            }
                            refreshUnitViews()
                        }
                    }

                }
            }
        }
    }

    /**
     * Posting need_find_code = true and removing the subscriptions means PDA scans are not handled
     * here until onResume subscribes again.
     */
    override fun onPause() {
        super.onPause()
        //取消监听pad的扫描广播
        Bus.post(mutableMapOf("need_find_code" to true))
        Bus.removeSubscriptions(this)
    }

    override fun onResume() {
        super.onResume()
        onResumeBus()
    }


    ////////子方法//////
    private fun onScanClick(view: View) {
        this.startActivityForResult<HwScanQRCodeActivity>(scanQrRequestCode)
    }

    private fun onBackClick(view: View) {
        returnResult()
    }

    /**
     * Back goes through returnResult, so edits are always delivered as RESULT_OK and never as a
     * cancel.
     */
    override fun onBackPressed() {
        returnResult()
    }

    private fun onInputClick(view: View) {
        this.startActivityForResult<GoodsQRCodeInputActivity>(goodsQrCodeInputRequest)
    }

    /**
     * Flattens every slot and compares trimmed values, so " 123 " matches a stored "123". A null
     * argument matches a stored barcode whose value is also null.
     */
    private fun containsBarcode(mScanQRCode: String?): Boolean {
        var barcodes = ArrayList<Barcode>()
        barcodeLists.forEach {
            var carBarcodes = it.barcodes ?: ArrayList()
            barcodes.addAll(carBarcodes)
        }
        val findBarcodes = barcodes.filter {
            it.barcode?.trim() == mScanQRCode?.trim()
        }
        return findBarcodes.isNotEmpty()
    }


    //刷新UI的逻辑
    private fun refreshUnitViews() {
        barcodeLists.forEach {
            if (it.unitRef == BaseUnitTabLayout.pathUnitZero) {
                if (it.barcodes.isNullOrEmpty()) {
                    recyclerView1.visibility = View.GONE
                    unitTextView1.visibility = View.GONE
                } else {
                    recyclerView1.visibility = View.VISIBLE
                    unitTextView1.visibility = View.VISIBLE
                    var goodsUnit = BaseUnitTabLayout.goodsUnitList[0]
                    unitTextView1.text = goodsUnit.unitName
                    adapter1.setData(it.barcodes!!)
                }
            } else if (it.unitRef == BaseUnitTabLayout.pathUnitOne) {
                if (it.barcodes.isNullOrEmpty()) {
                    recyclerView2.visibility = View.GONE
                    unitTextView2.visibility = View.GONE
                } else {
                    recyclerView2.visibility = View.VISIBLE
                    unitTextView2.visibility = View.VISIBLE
                    var goodsUnit = BaseUnitTabLayout.goodsUnitList[1]
                    unitTextView2.text = goodsUnit.unitName
                    adapter2.setData(it.barcodes!!)
                }
            } else if (it.unitRef == BaseUnitTabLayout.pathUnitTwo) {
                if (it.barcodes.isNullOrEmpty()) {
                    recyclerView3.visibility = View.GONE
                    unitTextView3.visibility = View.GONE
                } else {
                    recyclerView3.visibility = View.VISIBLE
                    unitTextView3.visibility = View.VISIBLE
                    var goodsUnit = BaseUnitTabLayout.goodsUnitList[2]
                    unitTextView3.text = goodsUnit.unitName
                    adapter3.setData(it.barcodes!!)
                }
            }
        }

    }

    //点击了删除按钮
    private val itemMenuClickListener1 = OnItemMenuClickListener { menuBridge, position ->
        menuBridge.closeMenu()
        val adapterPosition = menuBridge.getDirection()
        val menuPosition = menuBridge.getPosition()
        // only the first item of the right-side menu deletes the row
        if (adapterPosition == -1 && menuPosition == 0) {
            barcodeLists[0].barcodes?.removeAt(position)
            refreshUnitViews()
        }
    }


    /**
     * Same as the first listener, but for slot 1 and recyclerView2.
     */
    private val itemMenuClickListener2 = OnItemMenuClickListener { menuBridge, position ->
        menuBridge.closeMenu()
        val adapterPosition = menuBridge.getDirection()
        val menuPosition = menuBridge.getPosition()
        if (adapterPosition == -1 && menuPosition == 0) {
            barcodeLists[1].barcodes?.removeAt(position)
            refreshUnitViews()
        }
    }

    /**
     * Same as the first listener, but for slot 2 and recyclerView3.
     */
    private val itemMenuClickListener3 = OnItemMenuClickListener { menuBridge, position ->
        menuBridge.closeMenu()
        val adapterPosition = menuBridge.getDirection()
        val menuPosition = menuBridge.getPosition()
        if (adapterPosition == -1 && menuPosition == 0) {
            barcodeLists[2].barcodes?.removeAt(position)
            refreshUnitViews()
        }
    }

    /**
     * Every row gets a single delete item on the right side. Its width equals the 60dp form item
     * height and it fills the row's height, so index 0 is always this item.
     */
    private val swipeMenuCreator = object : SwipeMenuCreator {
        override fun onCreateMenu(leftMenu: SwipeMenu, rightMenu: SwipeMenu, position: Int) {
            val height = resources.getDimensionPixelSize(R.dimen.theme_dimes_form_item_general_height_60dp)
            val deleteItem = SwipeMenuItem(this@GoodsScanQRListActivity).apply {
                setBackground(R.drawable.ic_action_delete)
                setText("删除")
                setTextColor(Color.WHITE)
                setWidth(height)
                setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            }
            rightMenu.addMenuItem(deleteItem)
        }
    }

    /**
     * These views are looked up on first access, so none of them may be read before the content
     * view is set.
     */
    private val recyclerView3: SwipeRecyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.rv3) }
    private val unitTextView3: TextView by lazy { findViewById<TextView>(R.id.tvUnit3) }
    private val recyclerView2: SwipeRecyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.rv2) }
    private val unitTextView2: TextView by lazy { findViewById<TextView>(R.id.tvUnit2) }
    private val recyclerView1: SwipeRecyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.rv1) }
    private val unitTextView1: TextView by lazy { findViewById<TextView>(R.id.tvUnit1) }
    private val headerBar: TextMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }


    /**
     * Reacts to every Map posted on the bus. The subscription is registered against this activity
     * so that Bus.removeSubscriptions in onPause can dispose of it. Each onResume adds a new one.
     */
    private fun subscribeBus() {
        Bus.bus.ofType(Map::class.java).subscribe {
            handleBusMap(it)
        }.addToBus(this@GoodsScanQRListActivity)
    }

    /**
     * Only the "pda_scan_data" key is used. Its value then goes through the same path as a camera
     * scan.
     */
    private fun handleBusMap(it: Map<*, *>) {
        if (it["pda_scan_data"] != null) {
            (it["pda_scan_data"] as String?)?.let { scanData -> handleScanResult(scanData) }
        }
    }

    /**
     * Returns the lists under the same key initPreData reads them from, so the caller can pass
     * them back on the next visit.
     */
    private fun returnResult() {
        val intent = Intent()
        intent.putExtra("BARCODELISTS", barcodeLists)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Posts need_find_code = false before subscribing, the opposite of what onPause posts.
     */
    private fun onResumeBus() {
        Bus.post(mutableMapOf("need_find_code" to false))
        subscribeBus()
    }

    /**
     * An empty code is ignored and a duplicate only shows a toast. Otherwise the code is passed to
     * the input screen as "ScanQRCode", and the Barcode it returns comes back through the
     * goodsQrCodeInputRequest branch.
     */
    private fun handleScanResult(mScanQRCode: String) {
        if (!TextUtils.isEmpty(mScanQRCode)) {
            if (containsBarcode(mScanQRCode)) {
                showContextToast("已存在相同条码,不能重复添加")
            } else {
                this@GoodsScanQRListActivity.startActivityForResult<GoodsQRCodeInputActivity>(
                    goodsQrCodeInputRequest,
                    "ScanQRCode" to mScanQRCode
                )
            }
        }
    }
}
