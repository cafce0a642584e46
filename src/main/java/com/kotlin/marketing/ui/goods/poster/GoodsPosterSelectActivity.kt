/*
 * Shows a chosen set of goods on one of ten poster templates and lets the user share or save the
 * rendered poster. initPreData reads the goods list and share QR response from the intent, and
 * initPreViews builds the horizontal tab strip and shows template 0. Tapping a tab marks it as the
 * only selected one and swaps the fragment in mContainerPost through PosterFragmentFactory, always
 * passing the same selectGoodsList and shareQrResp. The header's right text opens a share sheet,
 * and the chosen option's id decides whether the captured container bitmap goes to WxShareManager
 * or is saved to the gallery.
 */
package com.kotlin.marketing.ui.goods.poster

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.permissions.Permission
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.captureView
import com.kotlin.base.utils.FileUtils
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.goodscenter.data.protocol.GoodsOperateBean
import com.kotlin.goodscenter.data.protocol.OperateDataList
import com.kotlin.goodscenter.ui.detail.share.GoodsShareBottomDialogFragment
import com.kotlin.marketing.R
import com.kotlin.marketing.adapter.PosterSelectListAdatper
import com.kotlin.marketing.data.protocol.goods.poster.PosterSelectTabBean
import com.kotlin.marketing.ui.goods.poster.posterfragment.BaseGoodsPosterFragment
import sharing.WxShareManager

/**
 * ARouter opens this screen through this path.
 */
@Route(path = "/marketingcenter/poster/goods_poster_select")
class GoodsPosterSelectActivity : BaseActivity() {

    override fun getLayoutResId() = R.layout.activity_goods_poster_select

    /**
     * Lazy views are looked up on first access, so they must not be touched before the layout from
     * getLayoutResId is in place.
     */
    private val mViewPagerLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.mViewPagerLayout) }
    private val tabRecyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.tabRecyclerView) }
    private val mContainerPost: FrameLayout by lazy { findViewById<FrameLayout>(R.id.mContainerPost) }
    private val mHeaderBar: HeaderBar by lazy { findViewById<HeaderBar>(R.id.mHeaderBar) }
    /**
     * Stays null when the intent has no such extra, and is then handed to every poster fragment as
     * null.
     */
    var selectGoodsList: List<GoodsDetailBean>? = null
    var shareQrResp: GoodsShareQrResp? = null
    /**
     * The ids 1, 2 and 3 are what the when in initPreViews matches on, so an id changed here must
     * be changed there too.
     */
    var shareOptions = listOf(
            GoodsOperateBean(
                    1,
                    "分享给微信",
                    R.drawable.goods_share_icon_wecat
            ),
            GoodsOperateBean(
                    2,
                    "分享到朋友圈",
                    R.drawable.goods_share_icon_pyq
            ),
            GoodsOperateBean(
                    3,
                    "保存到相册",
                    R.drawable.share_icon_bcdxc
            )
    )
    /**
     * A tab's index is the position given to PosterFragmentFactory.create, so this order must
     * match the factory's cases. Only tab 0 starts selected, matching the fragment shown first.
     */
    var tabList: List<PosterSelectTabBean> = listOf<PosterSelectTabBean>(
            PosterSelectTabBean(R.drawable.marketing_thumbnail_xpsj, true),
            PosterSelectTabBean(R.drawable.marketing_thumbnail_yxhh),
            PosterSelectTabBean(R.drawable.marketing_thumbnail_dztj),
            PosterSelectTabBean(R.drawable.marketing_thumbnail_jrtj),
            PosterSelectTabBean(R.drawable.marketing_thumbnail_bztj),
            PosterSelectTabBean(R.drawable.marketing_thumbnail_rxsp),
            PosterSelectTabBean(R.drawable.marketing_thumbnail_zdzb),
            PosterSelectTabBean(R.drawable.marketing_thumbnail_qcyh),
            PosterSelectTabBean(R.drawable.marketing_thumbnail_xsms),
            PosterSelectTabBean(R.drawable.marketing_thumbnail_bdbk)
    )

    override fun initPreData(savedInstanceState: Bundle?) {
        //获取海报的商品列表
        intent?.getSerializableExtra("SELECTGOODSBEANLIST")?.let {
            selectGoodsList = it as List<GoodsDetailBean>
        }
        // 商品链接信息
        intent?.getSerializableExtra("GOODSSHAREQRRESP")?.let {
            shareQrResp = it as GoodsShareQrResp
        }

    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        initTabRecyclerView()
        // Position 0 matches tab 0, the one flagged as selected in tabList.
        showPosterFragment(PosterFragmentFactory.create(0, selectGoodsList, shareQrResp))
        mHeaderBar.rightTextView?.setOnClickListener {
            showShareDialog(
                    shareOptions
            ) { option ->
                when (option.id) {
                    1 -> { //分享给微信
                        // Captures whatever the container draws at that moment, which is the
                        // poster fragment of the currently selected tab.
                        val bitmap: Bitmap = captureView(mContainerPost)
                        WxShareManager.shareImage(this, bitmap)
                    }
                    2 -> {//分享到朋友圈
                        val bitmap: Bitmap = captureView(mContainerPost)
                        WxShareManager.saveShareImage(this, bitmap)
                    }
                    3 -> {//保存到相册
                        //检测权限
                        Permission.request(this) {
                            saveBitmap(
                                    captureView(mContainerPost)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Replacing under one fixed tag keeps a single poster fragment in the container.
     * commitAllowingStateLoss does not throw if the activity state is already saved.
     */
    private fun showPosterFragment(targetFragment: BaseGoodsPosterFragment) {
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.mContainerPost, targetFragment, "BaseGoodsPosterFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitAllowingStateLoss()
    }

    private fun initTabRecyclerView() {
        val linerLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        tabRecyclerView.layoutManager = linerLayoutManager
        val tabAdapter = PosterSelectListAdatper()
        tabAdapter.setPreLoadNumber(1)
        tabRecyclerView.adapter = tabAdapter
        tabAdapter.setNewData(tabList)
        // Resets every flag so exactly one tab is selected; clicking position 3 sets tab 3 true
        // and the other nine false, then shows fragment 3 and redraws the list.
        tabAdapter.setOnItemClickListener { _, _, position ->
            tabList.forEachIndexed { index, posterSelectTabBean ->
                posterSelectTabBean.selected = index == position
            }
            showPosterFragment(PosterFragmentFactory.create(position, selectGoodsList, shareQrResp))
            tabAdapter.notifyDataSetChanged()
        }
    }

    /**
     * 保存海报图片到手机
     */
    private fun saveBitmap(bm: Bitmap, needToast: Boolean = true) {
        // The file name is whole seconds since the epoch, so 1700000000123 ms gives
        // "1700000000.jpg"; two saves within one second get the same name. The toast shows only
        // when the save returns true.
        if (FileUtils.saveImageToGallery(
                        bm,
                        "${System.currentTimeMillis() / 1000}.jpg",
                        Bitmap.CompressFormat.JPEG
                )
        ) {
            this.showContextToast("图片已保存到手机")
        }
    }

    /**
     * The header bar is handed to the base class as this screen's title bar.
     */
    override fun getTitleBar(): View? = mHeaderBar

    override fun isNavigationBarDark(): Boolean? = true

    /**
     * 显示分享弹窗
     */
    fun showShareDialog(
            shareDataList: List<GoodsOperateBean>?,
            handler: (GoodsOperateBean) -> Unit
    ) {
        // Each click in the sheet reaches handler through ShareItemListener. withOperateListener
        // returns a nullable value, so the sheet is shown only when it is non-null.
        GoodsShareBottomDialogFragment
                .create(OperateDataList(shareDataList))
                .withOperateListener(ShareItemListener(handler))
                ?.let {
                    it.show(this.supportFragmentManager, "GoodsShareBottomDialogFragment")
                }
    }

}
