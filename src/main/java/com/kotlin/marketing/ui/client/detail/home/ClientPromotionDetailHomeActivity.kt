/*
 * Shows one client's promotion detail: a header with avatar, company, name and order figures, two
 * log tabs in a ViewPager driven by a MagicIndicator, and a dialog of follow-up actions. The
 * client id is read from the intent in initPreData, where both log fragments are also built;
 * initPreViews then wires the pager, the tabs and the app-bar listener, and initDataAfterViews
 * asks the presenter for the client. onClientLoaded stores the client and fills the header, and
 * the click handlers check it before acting. Results for the log and transaction screens reload
 * both the header and the two log lists.
 */
package com.kotlin.marketing.ui.client.detail.home

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.constants.RequestKeys
import app.image.DefaultImages
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.kotlin.base.adapter.CustomPagerTitleView
import com.kotlin.base.adapter.TabFragmentPagerAdapter
import com.kotlin.base.ext.doubleToPlainString
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.makeCall
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.clientcenter.ui.client.detail.ClientDetailActivity
import com.kotlin.clientcenter.ui.client.home.ClientFragment
import com.kotlin.goodscenter.data.protocol.GoodsOperateBean
import com.kotlin.goodscenter.data.protocol.OperateDataList
import com.kotlin.goodscenter.ui.home.GoodsOperateDialogFragment
import com.kotlin.marketing.R
import com.kotlin.marketing.data.protocol.client.PhoneLogSaveReq
import com.kotlin.marketing.injection.component.MarketingComponent
import com.kotlin.marketing.ui.base.BasePromotionMvpActivity
import com.kotlin.marketing.ui.client.detail.transaction.ClientTransactionsDetailActivity
import com.kotlin.marketing.ui.client.tracker.TracketLogSubmitActivity
import com.kotlin.marketing.ui.goods.GoodsPromotionListActivity
import de.hdodenhof.circleimageview.CircleImageView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.startActivity

/**
 * 客户详情
 */
class ClientPromotionDetailHomeActivity : BasePromotionMvpActivity() {

    /**
     * Request codes this screen starts screens with; onActivityResult matches only these two to
     * trigger a reload.
     */
    companion object {
        var requestCodeLog = 100
        var requestCodeDetail = 200
    }

    /**
     * Each view is looked up on first read, so none of these may be touched before the layout from
     * getLayoutResId is set.
     */
    private val mainContent by lazy { findViewById<CoordinatorLayout>(R.id.main_content) }
    private val viewPager by lazy { findViewById<ViewPager>(R.id.viewPager) }
    private val appBarLayout by lazy { findViewById<AppBarLayout>(R.id.appBarLayout) }
    private val magicIndicator by lazy { findViewById<MagicIndicator>(R.id.magic_indicator) }
    private val collapsingToolbarLayout by lazy { findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout) }
    private val relayoutOrder by lazy { findViewById<LinearLayout>(R.id.relayoutOrder) }
    private val orderTimes by lazy { findViewById<TextView>(R.id.orderTimes) }
    private val orderAmount by lazy { findViewById<AppCompatTextView>(R.id.orderAmount) }
    private val imageViewMore by lazy { findViewById<ImageView>(R.id.imageViewMore) }
    private val lineConter by lazy { findViewById<View>(R.id.lineConter) }
    private val reLayoutCope by lazy { findViewById<RelativeLayout>(R.id.reLayoutCope) }
    private val shareLayout by lazy { findViewById<RelativeLayout>(R.id.shareLayout) }
    private val openOrder by lazy { findViewById<TextView>(R.id.openOrder) }
    private val tvcop by lazy { findViewById<TextView>(R.id.tvcop) }
    private val layoutHead by lazy { findViewById<RelativeLayout>(R.id.layoutHead) }
    private val tvOrderTime by lazy { findViewById<TextView>(R.id.tv_order_time) }
    private val tvClient by lazy { findViewById<TextView>(R.id.tv_client) }
    private val tvCompanyName by lazy { findViewById<TextView>(R.id.tv_company_name) }
    private val mUserIconIv by lazy { findViewById<CircleImageView>(R.id.mUserIconIv) }
    private val mHeaderBar by lazy {
        findViewById<HeaderBar>(R.id.mHeaderBar)
    }

    /**
     * Null until onClientLoaded runs; the order row and the open-order dialog do nothing while it
     * is null.
     */
    var client: Client? = null
    var operateDialog: GoodsOperateDialogFragment? = null
    /**
     * Tab selected once the navigator is attached; stays 0 unless set from outside before
     * initIndicator runs.
     */
    var pageIndex: Int = 0
    /**
     * The ids 1, 2 and 3 are the keys the dialog listener switches on, so they must stay in step
     * with the when branches in showOperateDialog.
     */
    var operateItems: List<GoodsOperateBean> = listOf(
        GoodsOperateBean(1, "商品推广", R.drawable.marketing_contact_icon_sptg, true),
        GoodsOperateBean(2, "打电话联系", R.drawable.m_marketing_contact_icon_ddhlx, true),
        GoodsOperateBean(3, "添加跟进记录", R.drawable.marketing_contact_icon_tjgjjl, true))

    override fun bindComponent(mComponent: MarketingComponent?) {
        mComponent?.injectClientPromotionDetailHomeActivity(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_client_promotion_detail
    }

    override fun getTitleBar(): View? {
        return mHeaderBar
    }

    /**
     * -1 marks "no id in the intent"; initDataAfterViews then skips loading, so the header stays
     * empty.
     */
    var clientId: Long = -1

    /**
     * Titles are matched to fragments by position, so this order must match the order fragments
     * are added in initPreData.
     */
    private var tabTitles: MutableList<String>? = mutableListOf("联络记录", "客户动态")
    /**
     * Filled in initPreData and handed to the pager adapter in initViewPager, so it has to be
     * filled first.
     */
    private var fragments: MutableList<Fragment>? = ArrayList()

    /**
     * 拨打电话弹窗
     */
    private fun showCallDialog(client: Client?) {
        // A null client or a null or empty mobile ends here without showing a dialog.
        if (client?.mobile.isNullOrEmpty()) {
            return
        }
        // The dialog text is the name (empty if null) on one line and the mobile on the next.
        RedTipDialog.create(this, (client?.name
                ?: "") + "\n" + client?.mobile, null, object : RedTipDialog.ConfirmCallback {
            override fun onCancel(dailog: RedTipDialog) {
                dailog.dismiss()
            }

            override fun onConfirm(dailog: RedTipDialog, text: String?) {
                // Spaces are stripped before dialing, so "12 34" is dialed as "1234".
                requestCallPermission(client?.mobile?.replace(" ".toRegex(), "")
                        ?: "", client)
                dailog.dismiss()
            }

        }, true).show()
    }

    private fun initIndicator() {
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                return CustomPagerTitleView(context).apply {
                    // Normal and selected colours are the same resource, so only the indicator
                    // line shows the selected tab.
                    normalColor = this@ClientPromotionDetailHomeActivity.resources.getColor(com.kotlin.goodscenter.R.color.theme_color_text_level_2_33)
                    selectedColor = this@ClientPromotionDetailHomeActivity.resources.getColor(com.kotlin.goodscenter.R.color.theme_color_text_level_2_33)
                    text = tabTitles?.get(index)
                    selectedSize = DisplayUtils.getDimensionResPixels(R.dimen.dp_16)
                    normalSize = DisplayUtils.getDimensionResPixels(R.dimen.dp_16)
                    setOnClickListener {
                        // Clicking a title moves the pager; the pager's own swipes reach the
                        // indicator through ViewPagerHelper.bind below.
                        viewPager?.currentItem = index
                    }
                }
            }

            override fun getCount(): Int {
                // Counts from the titles list, so there are as many tabs as titles.
                return tabTitles?.size ?: 0
            }


            override fun getIndicator(context: Context): IPagerIndicator {
                return LinePagerIndicator(context).apply {
                    lineWidth =
                            DisplayUtils.getDimensionResPixels(R.dimen.dp_28).toFloat()
                    lineHeight =
                            DisplayUtils.getDimensionResPixels(R.dimen.dp_3).toFloat()
                    setColors(Color.parseColor("#FC770F"))
                    mode = 2
                }
            }

        }
        commonNavigator.isAdjustMode = true
        magicIndicator?.navigator = commonNavigator
        ViewPagerHelper.bind(magicIndicator, viewPager)
        // Posted so the page is selected after the navigator has been attached and laid out, not
        // while it is still being built.
        commonNavigator.post { viewPager?.currentItem = pageIndex }
    }

    /**
     * 电话权限
     */
    private fun requestCallPermission(phone: String, client: Client?) {
        // The call goes ahead only if the permission callback reports it granted; otherwise a
        // toast is shown.
        requestPhonePermission {
            if (it) {
                if (this@ClientPromotionDetailHomeActivity.makeCall(phone)) {
                    // The call is logged only when makeCall returns true, so a failed dial leaves
                    // no phone log.
                    presenter?.savePhoneLog("web/promotion-srv/v0/client/savePhoneLog", PhoneLogSaveReq(client?.clientId, client?.mobile))
                }
            } else {
                showContextToast("没有权限")
            }

        }
    }


    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.let {
            // A missing extra yields -1, and the fragments are still created with that id.
            clientId = it.getLongExtra(RequestKeys.clientId, -1)
            fragments?.add(ClientContactLogFragment.createFragment(clientId))
            fragments?.add(ClientDynamicLogFragment.createFragment(clientId))
        }
    }

    override fun initListeners() {
        // Opens the transaction detail for a result under requestCodeDetail, so coming back
        // reloads the header and both lists.
        relayoutOrder?.setOnClickListener {
            if (client == null) {
                return@setOnClickListener
            }
            AnkoInternals.internalStartActivityForResult(this@ClientPromotionDetailHomeActivity, ClientTransactionsDetailActivity::class.java, requestCodeDetail
                    , arrayOf(RequestKeys.clientId to client?.clientId))
        }
        openOrder?.setOnClickListener {
            showOperateDialog(client)
        }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        initViewPager()
        initIndicator()
        // Passes the id as a string under a literal key; coming back reloads only if
        // ClientFragment.detailRequestCode equals one of the two codes checked in
        // onActivityResult.
        layoutHead?.setOnClickListener {
            AnkoInternals.internalStartActivityForResult(this,
                    ClientDetailActivity::class.java,
                    ClientFragment.detailRequestCode,
                    arrayOf("clientId" to clientId.toString()
                    ))
        }
        appBarLayout?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(barLayout: AppBarLayout?, offset: Int) {
                // Pull-to-refresh is on only while the app bar is fully expanded (offset 0); any
                // collapse, such as an offset of -40, turns it off in both log fragments so the
                // list refresh does not fight the app bar scroll.
                if (offset == 0) {
                    fragments?.forEach { (it as BaseClientPromotionLogFragment).enableRefresh() }
                } else {
                    fragments?.forEach { (it as BaseClientPromotionLogFragment).disableRefresh() }
                }
            }

        })
    }

    override fun initDataAfterViews() {
        if (clientId != -1L) {
            // The path template and the id string are given to the presenter; the result comes
            // back through onClientLoaded.
            presenter?.loadClient("web/ucenter-srv/v0/client/detail/{clientId}", clientId.toString())

        }
    }

    override fun onClientLoaded(path: String, client: Client) {
        // Kept so the click handlers and the operate dialog have a client to work on once loading
        // is done.
        this.client = client
        mUserIconIv?.loadImageWithOptions(client.headImgUrl, DefaultImages.clientAvatarRes)
        tvCompanyName?.text = client.companyName ?: ""
        tvClient?.text = client.name ?: "" + client.mobile
        orderAmount?.text = client.orderAmount.doubleToPlainString()
        orderTimes?.text = client.orderTimes
        tvOrderTime?.text = "最近交易" + client.lastOrderAt
        // Builds the text from the registered day count, e.g. a count of 12 reads "已合作12天".
        tvcop?.text = "已合作" + client.registerDays + "天"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After adding a follow-up record or viewing transactions, the client is fetched again and
        // every log fragment reloads its data, whatever the result code.
        if (requestCode == requestCodeLog || requestCode == requestCodeDetail) {
            initDataAfterViews()
            fragments?.forEach {
                if (it is BaseClientPromotionLogFragment) {
                    it.loadAsyncData()
                }
            }
        }
    }

    private fun initViewPager() {
        val tabFragmentPagerAdapter = TabFragmentPagerAdapter(supportFragmentManager,
                tabTitles,
                fragments
        )
        viewPager?.adapter = tabFragmentPagerAdapter
        // With only two tabs, a limit of 2 keeps both fragments alive, so switching tabs does not
        // rebuild them.
        viewPager?.offscreenPageLimit = 2
    }

    /**
     * 显示下单操作Dialog
     */
    private fun showOperateDialog(client: Client?) {
        // Checks the stored field rather than the parameter; the caller in initListeners passes
        // that same field.
        if (this.client == null) {
            return
        }
        // The dialog is kept in operateDialog so the listener can dismiss it after a choice.
        operateDialog = GoodsOperateDialogFragment.newInstance(OperateDataList(operateItems))
                .withListener(object : GoodsOperateDialogFragment.OperateItemListener {
                    override fun onItemClick(item: GoodsOperateBean, position: Int) {
                        // Any id other than 1, 2 or 3 does nothing but close the dialog.
                        when (item.id) {
                            1 -> //商品推广
                                startActivity<GoodsPromotionListActivity>()
                            2 -> //打电话联系
                                showCallDialog(client)
                            3 -> //添加跟进记录
                                AnkoInternals.internalStartActivityForResult(this@ClientPromotionDetailHomeActivity, TracketLogSubmitActivity::class.java, requestCodeLog, arrayOf(RequestKeys.clientId to client?.clientId))
                        }
                        // Dismisses after every choice, including the call option, whose own
                        // confirm dialog has already been shown.
                        operateDialog?.dismiss()
                    }
                })
        operateDialog?.show(supportFragmentManager, "GoodsOperateDialogFragment")
    }
}
