/*
 * Lists on-sale goods for sharing promotions: tapping a goods image toggles its selection, while
 * detail, cart and order taps do nothing. Each rendered page sends its goods ids to
 * shareGoodsInfo, and the reply is stored on the adapter and shown. The selection in
 * selectedGoods2 goes to GoodsPromotionSearchHomeActivity when the search field is tapped, and it
 * is replaced by that activity's result on return.
 */
package com.kotlin.marketing.ui.goods

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kotlin.base.adapter.CartItemActionListener
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.goods.ShareGoodsInfoReq
import com.kotlin.base.data.protocol.goods.ShareGoodsInfoResp
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.widgets.ClearEditText
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.business.data.verified.VerifiedStatusType
import com.kotlin.goodscenter.adapter.GoodsListAdapter
import com.kotlin.goodscenter.ui.base.BaseGoodsListRefreshFragment
import com.kotlin.goodscenter.ui.home.fragment.GoodsListFragment
import com.kotlin.marketing.R
import com.kotlin.marketing.adapter.GoodsPromotionListAdapter
import com.kotlin.marketing.data.protocol.goods.ShareGoodsPromotionReq

class GoodsPromotionListFragment : GoodsListFragment() {
    /**
     * Declared above the init block, so it is already true when the block copies it into
     * isInitialLoad.
     */
    private var initialLoad: Boolean = true

    init {
        this.isInitialLoad = initialLoad
    }

    /**
     * The getter always returns false and the setter drops the value, so pick mode can't be
     * switched on for this list.
     */
    override var isPickMode: Boolean get() = false; set(value) {}

    // Opened on its own in GoodsPromotionListActivity: no pager gives it a visibility hint to wait for
    override fun isLazyLoad(): Boolean = false

    /**
     * Empty override, so the parent's handling of loaded authorization does not run here.
     */
    override fun onAuthorizationLoaded(goodsListAuthorization: AuthorizationElements?) {
    }

    override fun onAuthorizationResult(result: AuthorizationElements?) {
        super.onAuthorizationResult(result)
        // Assigned after super.onAuthorizationResult, so it replaces any listener already on the
        // adapter and detail, cart and order taps are ignored.
        adapter?.listener = object : CartItemActionListener<GoodsDetailBean> {
            override fun onGoodsDetail(t: GoodsDetailBean?, position: Int, itemView: View) {
                // 不响应点击事件
            }

            override fun onAddSubCartGoods(
                t: GoodsDetailBean?,
                goodsInCartBean: GoodsInCartBean,
                positon: Int,
                itemView: View?
            ) {
                // 不支持添加购物车
            }

            override fun onOrderDetail(t: GoodsDetailBean?, positon: Int, itemView: View) {
                // 不支持开单
            }
        }
        // Only a child click on R.id.image acts. The item at that adapter position is passed with
        // its position to toggleGoodsSelect; the item is null if the adapter has no data.
        adapter?.setOnItemChildClickListener { baseAdapter: BaseQuickAdapter<*, *>?, view: View, position: Int ->
            val itemInfo: GoodsDetailBean? = adapter?.data?.get(position)
            when (view.id) {
                R.id.image -> toggleGoodsSelect(itemInfo, position)
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // super runs first. The on-sale flag is then set only when searchReq.filter is non-null;
        // otherwise the safe call skips it.
        super.initData(savedInstanceState)
        // 查询上架商品
        searchReq.filter?.onSale = 1
    }

    /**
     * Types 1 and 2 show a dialog built from a ShareGoodsPromotionReq with the row's goodsId on
     * the child fragment manager. Type 3 opens the single-goods share dialog, and any other type
     * does nothing.
     */
    override fun createAdapter(): GoodsListAdapter {
        return GoodsPromotionListAdapter { item, type ->
            when (type) {
                1 -> {
                    ShareGoodsStaffsDialogFrament.newInstance(
                        ShareGoodsPromotionReq(
                            goodsId = item.goodsId
                        )
                    ).show(childFragmentManager, "ShareGoodsStaffsDialogFrament")
                }
                2 -> {
                    ShareGoodsClientsDialogFrament.newInstance(
                        ShareGoodsPromotionReq(
                            goodsId = item.goodsId
                        )
                    ).show(childFragmentManager, "ShareGoodsClientsDialogFrament")
                }
                3 -> {
                    //1有权限，0没权限
                   var status= if(BaseConstant.verifiedStatus==VerifiedStatusType.VerifiedSuccess.key){
                        1
                    }else{
                        0
                    }
                    showSingeGoodsShareDialog(item)
                }

            }
        }
    }

    // The list is always in share mode: the bottom share bar opens the selected goods
    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        initShareMode()
    }

    /**
     * Left empty, so the parent's empty-holder setup does not run for this list.
     */
    override fun setEmptyHolerView(controllSwipeItemMenuEnabled: Boolean) {

    }

    /**
     * A null or empty page sends no request. Otherwise ids are collected with null ids skipped:
     * goodsId 5, null, 7 gives goodsIds [5, 7]. The promotion goods list path is then queried.
     */
    override fun renderGoodsList(list: List<GoodsDetailBean>?) {
        list?.let {
            if(list.isNotEmpty()){
                var req = ShareGoodsInfoReq()
                req.goodsIds = arrayListOf()
                for (goods in it) {
                    req.goodsIds?.add(goods.goodsId ?: continue)
                }
                mPresenter.shareGoodsInfo("web/promotion-srv/v0/goods/list",req)
            }

        }

    }

    /**
     * Only replies tagged with the path string sent in renderGoodsList are applied. The cast holds
     * because createAdapter here builds a GoodsPromotionListAdapter.
     */
    override fun onCommonShareGoodsInfoResult(path: String, result: ShareGoodsInfoResp) {
        when (path) {
            "web/promotion-srv/v0/goods/list" -> {
                (adapter as GoodsPromotionListAdapter).goods = result.goods
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * With attachToRoot true and a non-null container, inflate returns the container itself, so
     * the header views are looked up inside it.
     */
    override fun initHeaderView(mConterHeader: RelativeLayout?) {
        bindHeaderListeners(LayoutInflater.from(activity)
            .inflate(R.layout.layout_goods_promotiom_list_fragment_header, mConterHeader, true))
    }

    private fun bindHeaderListeners(mHeaderBarLayout: View?) {
        mHeaderBarLayout?.findViewById<HeaderBar>(R.id.mHeaderBar)?.let {
            it.getRightImageView()?.setOnClickListener { view -> showPopup(it) }
        }
        val searchView = mHeaderBarLayout?.findViewById<ClearEditText>(R.id.search_sch)
        // Not focusable, so a tap fires the click listener and opens the search screen instead of
        // editing text here.
        searchView?.isFocusable = false
        searchView?.setOnClickListener {
            startActivityForResult(Intent(context, GoodsPromotionSearchHomeActivity::class.java).apply {
                putExtra("shareSelectedGoods", selectedGoods2)
            },
                BaseGoodsListRefreshFragment.searchRequestCode(),
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to the search request is taken. The returned list replaces
        // selectedGoods2, syncSelectedGoods applies it to mItemList, and the whole list is
        // redrawn.
        if (resultCode == Activity.RESULT_OK && requestCode == BaseGoodsListRefreshFragment.searchRequestCode()) {
            data?.getSerializableExtra("shareSelectedGoods")?.apply {
                selectedGoods2 = this as ArrayList<GoodsDetailBean>
                syncSelectedGoods(mItemList)
                adapter?.notifyDataSetChanged()
            }
        }
    }
}
