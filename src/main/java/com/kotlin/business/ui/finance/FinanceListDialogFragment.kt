/*
 * Shows a bottom-anchored dialog that lists ledger accounts and reports the chosen one through
 * SelectCallback. newInstance puts the account list and the preselected ledger id into the
 * arguments bundle and sets the callback on the instance, and initData reads both back into
 * fields. initView binds the adapter, then buildListItems turns each LedgerAccount into a
 * SimpleListItem, marks the one matching currentLedgerId and hands the rows to the adapter. Both
 * the dialog layout and the row layout depend on whether BaseConstant.orderType equals the
 * purchase key.
 */
package com.kotlin.business.ui.finance

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.adapter.PayMethodChooseAdapter
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ui.fragment.dialog.BaseDialogFragment
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.business.R
import com.kotlin.business.data.finance.base.LedgerAccount

/**
 *
 *@Description: 银行列表选择弹窗
 **/
class FinanceListDialogFragment : BaseDialogFragment()  {

    private lateinit var commonRecyclerView: androidx.recyclerview.widget.RecyclerView
    private lateinit var line: View
    private lateinit var titleStore: android.widget.TextView
    private lateinit var imageClose: android.widget.ImageView


    /**
     * Stays null until setupAdapter runs, and buildListItems reaches it through adapter?., so rows
     * built before that would never reach the list.
     */
    var adapter: PayMethodChooseAdapter?= null
    //所有的收款账户
    var ledgerAccountList = ArrayList<LedgerAccount>()
    //收款账户展示列表
    var itemList: ArrayList<SimpleListItem> = arrayListOf()

    //当前选中账本ID
    var currentLedgerId: Long = -1
    /**
     * Passed unchanged as the second SimpleListItem argument of every row.
     */
    var itemValue = 100
    var callBack: SelectCallback? = null

    /**
     * Picks the purchase layout only when the global order type equals OrderType.purchase.key, and
     * the default layout for any other value.
     */
    override fun setLayoutId(): Int = if (
        BaseConstant.orderType == OrderType.purchase.key)
        R.layout.p_fragment_finance_list_dialog
    else R.layout.fragment_finance_list_dialog


    companion object {

        /**
         *@param ledgerAccountList：所有账户列表
         * @param financeListSelectCallBack ： 选择回调
         * @param ledgerId : 当前选中账本ID
         */
        fun newInstance(
            ledgerAccountList: ArrayList<LedgerAccount>,
            ledgerId: Long,
            financeListSelectCallBack: SelectCallback? = null
        ) = FinanceListDialogFragment().apply {
            val bundle = Bundle()
            bundle.putSerializable("LEDGERACCOUNTLIST", ledgerAccountList)
            bundle.putLong("SELECTID", ledgerId)
            // The callback is held on the instance, not in the bundle.
            callBack = financeListSelectCallBack
            arguments = bundle
        }
    }

    override fun initViews(view: View) {
        imageClose = view.findViewById(R.id.image_close)
        titleStore = view.findViewById(R.id.title_store)
        line = view.findViewById(R.id.line)
        commonRecyclerView = view.findViewById(R.id.mCommonRv)
    }

    override fun onStart() {
        super.onStart()
        mWindow?.setGravity(Gravity.BOTTOM)
        mWindow?.setWindowAnimations(R.style.BottomAnimation)
       // Full screen width, with a fixed height taken from getHeight.
       mWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getHeight())
    }

    override fun initData() {
        arguments?.getSerializable("LEDGERACCOUNTLIST")?.let { ledgerAccountList ->
            this.ledgerAccountList = ledgerAccountList as ArrayList<LedgerAccount>
        }
        // If arguments is null this block is skipped and the id stays -1, while Bundle.getLong
        // gives 0 for a missing key.
        arguments?.getLong("SELECTID")?.let { ledgerId ->
            this.currentLedgerId = ledgerId
        }
    }


    override fun initView() {
        imageClose.setOnClickListener {
            dismiss()
        }
        // The adapter has to exist before buildListItems runs, because that method pushes its rows
        // through adapter?.setData.
        setupAdapter()
        buildListItems()
    }

    override fun initImmersionBar() {}


    private fun setupAdapter() {
        adapter = if (
            BaseConstant.orderType == OrderType.purchase.key)
            PayMethodChooseAdapter(activity!!, R.layout.layout_common_choose_layout_blue)
        else {
            PayMethodChooseAdapter(activity!!, R.layout.layout_common_choose_layout)
        }
        commonRecyclerView.layoutManager = LinearLayoutManager(activity!!)
        commonRecyclerView.adapter = adapter
        adapter?.setData(itemList)

        // 点击事件
        adapter?.setClickListenerNonNull(object : BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
            override fun onItemClick(item: SimpleListItem?, position: Int) {

                // Only a row whose select flag is true fires the callback, with its id and value,
                // and then closes the dialog.
                if (item?.select!!) {
                    callBack?.onItemSelected( item?.id,item.value)
                    dismiss()
                }
            }
        })

    }


    /**
     * 创建账户选项
     */
    private fun buildListItems() {
        ledgerAccountList?.let { list ->
            val itemList = arrayListOf<SimpleListItem>()
            for (ledgerAccount in list) {

                //获取不同支付方式的名称
                val (ledgerName, cardType) = if (ledgerAccount.cardType == "6") Pair(
                    "扫码收款", 6) else Pair("　" + ledgerAccount.ledgerName, null)


                itemList.add(
                    SimpleListItem(
                        ledgerAccount.ledgerId?.toString(),
                        itemValue,
                        ledgerName,
                        selectLeftIcon = LedgerAccount.getLedgerAccountIcon(ledgerAccount),
                        field_type = cardType
                    )
                )
            }
            //默认选中
            if (currentLedgerId != -1L) {
                // Runs only when currentLedgerId is not -1. Each row's select becomes true exactly
                // when its id string equals the id: for example, 12 selects the row "12" and
                // clears the rest. Rows with a null ledgerId never match.
                for (item in itemList) {
                    item.select = item.id == currentLedgerId.toString()
                }
            }
            // Replaces the field so that later reads see the rebuilt rows rather than the list
            // given to the adapter in setupAdapter.
            this.itemList = itemList

            adapter?.setData(itemList)
        }
    }

    fun getHeight(): Int {
        // A fixed pixel height from the dp_476 dimension, whatever the number of rows.
        return DisplayUtils.getDimensionResPixels(R.dimen.dp_476)
    }

    interface SelectCallback {
        /**
         * Receives the clicked row's id and its value, in that order, from the click listener in
         * setupAdapter.
         */
        fun onItemSelected(ledgerId:String?,ledgerName: String?)
    }
}
