/*
 * Lets the user pick a staff member and transfer a draft to them. initPreData reads draftId and
 * the preselected selectId, both -1 when absent. initDataAfterViews fetches the staff list and
 * turns it into SimpleListItem rows keyed by the staff id as a string. It marks the row that
 * matches selectId and hands the list to the adapter. Pull-to-refresh reruns the same fetch.
 * Tapping a row that ends up selected records it and enables the commit button, which asks for
 * confirmation before running transferDraftAction.
 */
package com.kotlin.ordercenter.ui.cart.draft

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.adapter.CommonItemChooseAdapter
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.setupCommonViews
import com.kotlin.base.utils.ToastUtils
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.data.protocol.order.GetStaffsResult
import com.kotlin.ordercenter.data.respository.OrderCenterRepository
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

import java.util.concurrent.CopyOnWriteArrayList
import com.kotlin.ordercenter.util.showConfirmDialog
import com.kotlin.ordercenter.data.protocol.order.TransferDraftRequest

class AssignDraftActivity :BaseActivity() {

    private val refreshLayout:TwinklingRefreshLayout by lazy {
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
    }

    private val recyclerView:RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.rv)
    }

    private val commitButton:Button by lazy {
        findViewById<Button>(R.id.btnCommit)
    }

    private val backImage:ImageView by lazy {
        findViewById<ImageView>(R.id.imgViewBack)
    }

    /**
     * This stays null until the user taps a selected row. The row preselected from selectId does
     * not set it.
     */
    var selectedItem:SimpleListItem? =null
    /**
     * This is the caller's preselected staff id, with -1 meaning none. It is also the fallback
     * transfer target when no row was tapped: for example, selectId 42 with no tap sends 42.
     */
    var selectId = -1L
    var items = CopyOnWriteArrayList<SimpleListItem>()
    val adapter = CommonItemChooseAdapter(this, R.layout.layout_common_choose_layout)
    /**
     * The draft to transfer, sent as is even when it is -1.
     */
    var draftId =  -1L

    override fun getLayoutResId(): Int {
        return R.layout.activity_assign_draft
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        selectId = intent.getLongExtra("selectId",-1L)
        draftId = intent.getLongExtra("draftId",-1L)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        setupViews()
        backImage.setOnClickListener {  finish() }
        commitButton.setOnClickListener {
            showConfirmDialog("确定将草稿单转交给${selectedItem?.value}？", transferDraftAction)
        }
    }

    /**
     * Sends draftId and the chosen staff id (falling back to selectId); the loading state is cleared in both
     * onNext and onError.
     */
    private val transferDraftAction = {
        OrderCenterRepository.transferDraft(TransferDraftRequest(selectedItem?.id?.toLongOrNull() ?: selectId, draftId)).subscribeWithLifecycleBinding(object :
            SimpleObserver<Any>(){
            override fun onNext(text: Any) {
                ToastUtils.showMessage("转交成功")
                hideLoading()
                finish()
            }
            override fun onError(e: Throwable) {
                hideLoading()
                ErrorUtils.showError(e)
            }
        })
        showLoadingSimple()

    }

    override fun initDataAfterViews() {
        super.initDataAfterViews()
        // This also runs on every pull-to-refresh, because onRefresh calls this same method.
        showLoading(false, false, null)
        OrderCenterRepository.getStaffs().subscribeWithLifecycleBinding(object :
            SimpleObserver<GetStaffsResult>(){
            override fun onNext(result: GetStaffsResult) {
                refreshLayout.finishRefreshing()
                hideLoading()

                items.clear()
                // items is cleared first so that a refresh replaces the rows instead of appending
                // to them. A null or empty staffs list leaves the adapter with no rows.
                result.staffs?.takeIf { it.isNotEmpty() }?.let { list ->
                    items.addAll(list.map { SimpleListItem(id = "${it.staffId}", value = (it.staffName)) })
                }

                // Preselect the staff member passed in by the caller
                if(selectId != -1L){
                    // Ids are compared as strings because rows store staffId through a string
                    // template. For example, staffId 42 becomes "42" and matches selectId 42L.
                    items.forEach {
                        if(it.id == selectId.toString()){
                            it.select = true
                        }
                    }
                }

                // The same items instance is passed to the adapter on every load.
                adapter.setData(items)
            }
            override fun onError(e: Throwable) {
                hideLoading()
                refreshLayout.finishRefreshing()
                ErrorUtils.showError(e)
            }
        })
    }

    private fun setupViews() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter  =adapter
        refreshLayout.setupCommonViews()
        refreshLayout.setEnableLoadmore(false)
        refreshLayout.setOnRefreshListener(object:RefreshListenerAdapter(){
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                initDataAfterViews()
            }
        })

        adapter.setClickListenerNonNull( object : BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem>{
            override fun onItemClick(item: SimpleListItem?, position: Int) {
                // This acts only when the tapped item's select flag is true after the click. A tap
                // that leaves the flag false changes neither selectedItem nor the button.
                if(item?.select!!){
                    selectedItem = item
                    commitButton.isEnabled =true
                }
            }
        })
    }
}
