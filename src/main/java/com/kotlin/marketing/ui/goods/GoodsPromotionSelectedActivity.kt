package com.kotlin.marketing.ui.goods

import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.adapter.CartItemActionListener
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.business.data.business.AccountInfoBean
import com.kotlin.business.data.share.GoodsListQrcodeReq
import com.kotlin.business.data.share.MiniShareData
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.goodscenter.adapter.GoodsListAdapter
import com.kotlin.marketing.R
import com.kotlin.marketing.data.respository.GoodsShareRepository
import kotlin.math.min
import sharing.WxShareManager

/**
 * Shows the goods passed in for sharing. The user ticks which ones to share as a WeChat mini
 * program or as a QR poster.
 */
class GoodsPromotionSelectedActivity : BaseActivity() {


    var selectedGoods: ArrayList<GoodsDetailBean> = ArrayList<GoodsDetailBean>()

    var adapter : GoodsListAdapter = GoodsListAdapter();

    private val layoutBottom by lazy { findViewById<LinearLayout>(R.id.layoutBottom) }
    private val tvShareQRCodePoster: TextView by lazy { findViewById<TextView>(R.id.tvShareQRCodePoster) }
    private val tvShareWechatFriends: TextView by lazy { findViewById<TextView>(R.id.tvShareWechatFriends) }
    private val rv by lazy { findViewById<RecyclerView>(R.id.rv) }
    private val checkBoxCheckAll: AppCompatCheckBox by lazy { findViewById<AppCompatCheckBox>(R.id.checkBoxCheckAll) }
    private val tvTitle: TextView by lazy { findViewById<TextView>(R.id.tvTitle) }
    private val imgViewBack: ImageView by lazy { findViewById<ImageView>(R.id.imgViewBack) }


    override fun getLayoutResId(): Int {
        return R.layout.activity_goods_promotion_selected
    }

    // Reads always return the adapter's current data
    protected var goodsList: MutableList<GoodsDetailBean> = ArrayList()
        get() = adapter.data as MutableList<GoodsDetailBean>


    private fun openPosterSelect(result: GoodsShareQrResp) {
        val bean = ArrayList<GoodsDetailBean>()

        var selectedGoodsList = getSelectedGoodsList()
        // Only the first 50 selected goods go to the poster screen, in list order; fewer are
        // passed as they are.
        val allGoods = selectedGoodsList.subList(0, min(50,selectedGoodsList.size))

        for(item in allGoods)
        {
            // Each copy keeps only id, name and resources, so the serialized extra stays small.
            val selectGoodsBean = GoodsDetailBean(
                goodsId =  item?.goodsId,
                goodsName = item?.goodsName,
                resources = item?.resources
            )
            bean.add(selectGoodsBean)
        }
        ARouter.getInstance()
            .build("/marketingcenter/poster/goods_poster_select")
            .withSerializable("SELECTGOODSBEANLIST", bean)
            .withSerializable("GOODSSHAREQRRESP", result)
            .navigation(this)
    }

    private fun shareMiniProgram(result: GoodsShareQrResp?, mGoodsBean: GoodsDetailBean?) {
        // With no webpage URL the share is dropped silently, and no message is shown.
        if(result?.shareParams?.webpageUrl.isNullOrEmpty()){
            return
        }

        val accountInfo: AccountInfoBean? = AccountInfoCache.getAccountInfo()
        val companyName = accountInfo?.companyName
        val userName = accountInfo?.name
        val miniShareData = MiniShareData()
        miniShareData.title =
            "" + userName + "分享了" + companyName + "给您快来看看"
        //数据准备
        miniShareData.corverImag = mGoodsBean?.picture
        miniShareData.shareParams = result?.shareParams
        WxShareManager.shareMiniDataToSession(miniShareData)
    }






    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        // The extra is required. Without it the cast fails and the screen cannot start.
        selectedGoods = intent.getSerializableExtra("shareSelectedGoods") as ArrayList<GoodsDetailBean>
        // The adapter gets this same list, so goodsList and selectedGoods start with the same
        // items.
        adapter.setNewData(selectedGoods)

    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)


        imgViewBack.setOnClickListener {
            finish()
        }


        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        rv.addItemDecoration(RvItemDecoration())

        tvTitle.setText("已选商品（" + getSelectedGoodsIds().size + "）")
        // Select-all sets every item, then redraws the whole list and recounts the title.
        checkBoxCheckAll.setOnCheckedChangeListener { buttonView, isChecked ->
            for(item in goodsList){
                item.isSelect = isChecked
            }
            adapter.notifyDataSetChanged()
            tvTitle.setText("已选商品（" + getSelectedGoodsIds().size + "）")
        }

        adapter.setListener(object : CartItemActionListener<GoodsDetailBean>{
            override fun onAddSubCartGoods(
                    t: GoodsDetailBean?,
                    goodsInCartBean: GoodsInCartBean,
                    positon: Int,
                    itemView: View?
            ) {
            }

            override fun onGoodsDetail(t: GoodsDetailBean?, position: Int, itemView: View) {
                // A null selection becomes false, so the first tap on such an item leaves it
                // unselected and a second tap selects it.
                if(goodsList.get(position).isSelect != null){
                    goodsList.get(position).isSelect = !goodsList.get(position).isSelect!!
                }else{
                    goodsList.get(position).isSelect = false
                }
                adapter.notifyItemChanged(position)

                tvTitle.setText("已选商品（" + getSelectedGoodsIds().size + "）")
            }

            override fun onOrderDetail(t: GoodsDetailBean?, positon: Int, itemView: View) {
            }

        })

        tvShareWechatFriends.setOnClickListener {
            // Both share buttons need at least one selected item before a request is sent.
            var selectedGoodsIds = getSelectedGoodsIds()
            if(selectedGoodsIds.size == 0){
                ToastUtils.showMessage("您还没有选择分享商品")
                return@setOnClickListener
            }
            showLoading(false, false, "onAddSubCartGoods")

            val maps = GoodsListQrcodeReq(goodsIds = selectedGoodsIds)
            GoodsShareRepository.requestGoodsShareQr(maps).subscribeWithLifecycleBinding(
                object : SimpleObserver<GoodsShareQrResp>() {
                    override fun onNext(result: GoodsShareQrResp) {
                        hideLoading()

                        // The cover image comes from the first item in the list, not the first
                        // selected one. firstOrNull gives a null cover when the list is empty.
                        shareMiniProgram(result, goodsList.firstOrNull())

                    }

                    override fun onError(e: Throwable) {
                        ErrorUtils.showError(e)
                        hideLoading()
                    }
                },
                this
            )

        }

        tvShareQRCodePoster.setOnClickListener {
            var selectedGoodsIds = getSelectedGoodsIds()
            if(selectedGoodsIds.size == 0){
                ToastUtils.showMessage("您还没有选择分享商品")
                return@setOnClickListener
            }
            showLoading(false, false, "setOnClickListener")

            val maps = GoodsListQrcodeReq(goodsIds = selectedGoodsIds)
            GoodsShareRepository.requestGoodsShareQr(maps).subscribeWithLifecycleBinding(
                object : SimpleObserver<GoodsShareQrResp>() {
                    override fun onNext(result: GoodsShareQrResp) {
                        hideLoading()
                        openPosterSelect(result)
                    }

                    override fun onError(e: Throwable) {
                        ErrorUtils.showError(e)
                        hideLoading()
                    }
                },
                this
            )

        }


    }

    /**
     * A null isSelect counts as unselected. Every selected item must have a goodsId, or the
     * non-null assertion throws.
     */
    fun getSelectedGoodsIds() : ArrayList<Long>{
        val selectedIds:ArrayList<Long> = ArrayList();
        for(item in goodsList){
            if(item.isSelect == null) continue
            if(item.isSelect!!){
                selectedIds.add(item.goodsId!!)
            }
        }
        return selectedIds
    }

    /**
     * Uses the same filter as getSelectedGoodsIds, so both keep the same items in the same order.
     */
    fun getSelectedGoodsList() : ArrayList<GoodsDetailBean>{
        val selectedIds:ArrayList<GoodsDetailBean> = ArrayList();
        for(item in goodsList){
            if(item.isSelect == null) continue
            if(item.isSelect!!){
                selectedIds.add(item)
            }
        }
        return selectedIds
    }

    inner class RvItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Only the last row gets a 1dp bottom offset. It is compared with the size of the
            // initial list, which matches the adapter data because the adapter holds that list.
            if(parent.getChildLayoutPosition(view) == selectedGoods.size -1){
                outRect.set(0, 0, 0, DisplayUtils.getDimensionPixels(BaseApplication.context, R.dimen.dp_1))
            }else{
                outRect.set(0, 0, 0, 0)
            }
        }

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)
            // Fills the whole canvas behind the rows, so the color shows only in the offset gaps.
            c.drawColor(BaseApplication.context.resources.getColor(R.color.theme_color_bg_up_pda_line))
        }
    }

    override fun isNavigationBarDark(): Boolean? {
        return true
    }



}
