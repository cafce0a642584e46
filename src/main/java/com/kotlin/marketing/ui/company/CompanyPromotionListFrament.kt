/*
 * Shows a paged list of company clients, filtered by a CompanyClientReq taken from the fragment
 * arguments, and lets the user share an invitation built from a captured view. loadData and
 * loadNextPage set the isRefreshing or isLoadingMore flag and ask the presenter for one page.
 * onCompanyClientInfo then replaces or appends rows in the adapter's own list, depending on which
 * flag is set. updateLoadMore decides from the returned totals whether the footer stays enabled,
 * and the error handler clears both flags and undoes a page step. Sharing runs from the invite
 * callback through the QR request to onCompanyShareQr, which captures shareLayout once the logo
 * load ends.
 */
package com.kotlin.marketing.ui.company

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.constants.RequestKeys
import app.image.DefaultImages
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.ext.loadCircleImageWithOptions
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.captureView
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.business.data.share.MiniShareData
import com.kotlin.business.data.verified.VerifiedStatusType
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.business.utils.CompanyInfoCache
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.marketing.R
import com.kotlin.marketing.adapter.CompanyPromotionListAdapter
import com.kotlin.marketing.data.protocol.company.CompanyClientBean
import com.kotlin.marketing.data.protocol.company.CompanyClientInfo
import com.kotlin.marketing.data.protocol.company.CompanyClientReq
import com.kotlin.marketing.data.protocol.company.LoginStatusType
import com.kotlin.marketing.data.protocol.company.Total
import com.kotlin.marketing.injection.component.MarketingComponent
import com.kotlin.marketing.ui.base.BasePromotionMvpFragment
import com.kotlin.marketing.ui.client.detail.home.ClientPromotionDetailHomeActivity
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.umeng.socialize.UMShareAPI
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.support.v4.startActivity
import sharing.WxShareManager

class CompanyPromotionListFrament : BasePromotionMvpFragment() {

    override fun bindComponent(mComponent: MarketingComponent) {
        mComponent.injectCompanyPromotionListFragment(this)
    }

    private lateinit var shareLayout: RelativeLayout
    private lateinit var mCompanyIconIv: CircleImageView

    /**
     * With fouce true (the default) or an empty list, any pending refresh or load-more state is
     * dropped and both indicators are closed, so a fresh page-1 request is always sent. With fouce
     * false and rows present, the call returns while a request is pending.
     */
    fun loadData(isShowLoding: Boolean = false, fouce: Boolean = true) {
        if (fouce || itemList.isNullOrEmpty()) {
            isRefreshing = false
            isLoadingMore = false
            refreshLayout?.finishRefreshing()
            refreshLayout?.finishLoadmore()
        }
        if (isLoadingMore || isRefreshing) {
            return
        }
        isRefreshing = true
        // Page is reset before buildRequest copies it, so a refresh always asks for page 1
        // whatever was loaded before.
        request.page = 1
        mPresenter?.loadCompanyClients("web/promotion-srv/v0/company/clients", buildRequest(), isShowLoding)
    }

    private fun loadNextPage() {
        if (isLoadingMore || isRefreshing) {
            return
        }
        isLoadingMore = true
        // The page is advanced before the request. If it fails, onCommonInterceptorHandleError
        // steps it back, e.g. 2 → 3 → 2, so the next load-more asks for page 3 again.
        request.page = request.page + 1
        mPresenter?.loadCompanyClients("web/promotion-srv/v0/company/clients", buildRequest())
    }


    /**
     * Responses for other paths are ignored. If neither flag is set, for example after a forced
     * loadData cleared them, the response is dropped.
     */
    override fun onCompanyClientInfo(path: String, result: CompanyClientInfo) {
        if (path != "web/promotion-srv/v0/company/clients") {
            return
        }
        if (isRefreshing) {
            run {
                // total must be stored before updateLoadMore, which reads it through hasMoreData.
                // refreshMethod hands the new counts to whoever created the fragment.
                total = result.total
                refreshMethod(total)

                // itemList is the adapter's data list, so clearing and refilling it changes the
                // adapter's rows in place before setNewData.
                itemList?.clear()
                result.clients?.let {
                    itemList?.addAll(it)
                }
                adapter?.setNewData(itemList)
                refreshLayout.finishRefreshing()
                updateLoadMore()
                isRefreshing = false

                showEmptyView()
            }
        } else if (isLoadingMore) {
            run {
                result.clients?.let {
                    itemList?.addAll(it)
                }
                // Rows were appended to the adapter's own list, so a plain notify is enough to
                // show them.
                adapter?.notifyDataSetChanged()
                refreshLayout.finishLoadmore()
                updateLoadMore()
                isLoadingMore = false
            }
        }
    }

    override fun onCompanyShareQr(path: String, info: CompanyShareQrResp) {
        shareMiniProgram(info)
    }

    /**
     * With resp null, the share data carries null shareParams.
     */
    private fun shareMiniProgram(resp: CompanyShareQrResp? = null) {
        registerWxApi()

        val bean = AccountInfoCache.getAccountInfo()
        val logoUrl = bean?.logo
        val companyName = bean?.companyName
        val employeeName = bean?.name

        // Both listener branches end in the same share. Each returns true, which tells Glide the
        // result was handled, so Glide does not set the image on the target itself. That is why
        // the success branch sets the drawable by hand before the capture.
        mCompanyIconIv.loadCircleImageWithOptions(logoUrl,
                DefaultImages.storeLogoRes,
                requestListener = object : RequestListener<Drawable> {
                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?,
                                                 dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        // Drawing and capturing shareLayout happen on the main dispatcher. The
                        // capture runs after the logo is set, so the cover bitmap includes it.
                        launch(Dispatchers.Main) {
                            mCompanyIconIv.setImageDrawable(resource)
                            val shareData = MiniShareData()
                            shareData.title = "我是$employeeName，邀请您关注“$companyName”商城"
                            shareData.shareParams = resp?.shareParams
                            shareData.corverImgBitmap = captureView(shareLayout)
                            WxShareManager.shareMiniDataToSession(shareData)
                        }
                        return true
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>,
                                              isFirstResource: Boolean): Boolean {
                        // On failure the layout is captured as it stands, so sharing still
                        // proceeds without the loaded logo.
                        launch(Dispatchers.Main) {
                            val shareData = MiniShareData()
                            shareData.title = "我是$employeeName，邀请您关注“$companyName”商城"
                            shareData.shareParams = resp?.shareParams
                            shareData.corverImgBitmap = captureView(shareLayout)
                            WxShareManager.shareMiniDataToSession(shareData)
                        }
                        return true
                    }
                },
                targetContext = BaseApplication.context)
    }

    /**
     * Runs only when the list is empty. The retry callback calls loadData with defaults, forcing a
     * page-1 request.
     */
    private fun showEmptyView() {
        if (itemList.isNullOrEmpty()) {
            adapter?.let {
                it.showQuickAdapterEmptyView(activity!!,
                        com.kotlin.elritor.R.drawable.defaultpage_image_zwkh_o,
                        "暂无数据",
                        reTryCallBack = {
                            loadData()
                        })
            }
        }
    }


    private var isRefreshing = false
    private var isLoadingMore = false
    /**
     * Set only by newInstance. Unlike request, it is not kept in the arguments bundle.
     */
    var refreshMethod: (Total?) -> Unit = {}
    private var total: Total? = Total()

    var itemDecoration: RecyclerView.ItemDecoration? = null
    /**
     * Builds the divider once and reuses it afterwards: full screen width, dp_10 high, colored
     * from the theme line color.
     */
    protected fun createItemDecoration(): RecyclerView.ItemDecoration {
        if (itemDecoration == null) {
            val colorResId = com.kotlin.goodscenter.R.color.theme_color_bg_up_pda_line
            val widthInPixels = DisplayUtils.getScreenMetrics()[0].toInt()
            val heightInPixels = DisplayUtils.getDimensionResPixels(R.dimen.dp_10)
            itemDecoration = DefaultItemDecoration(ContextCompat.getColor(BaseApplication.context, colorResId),
                    widthInPixels, heightInPixels)
        }
        return itemDecoration!!
    }

    /**
     * Both branches close the footer. Only whether further load-more gestures are allowed differs.
     */
    private fun updateLoadMore() {
        val hasMore = this.hasMoreData(total)
        if (hasMore) {
            refreshLayout?.finishLoadmore()
            refreshLayout?.setEnableLoadmore(true)
        } else {
            refreshLayout?.finishLoadmore()
            refreshLayout?.setEnableLoadmore(false)
        }
    }

    /**
     * Compares the total that matches request.loginStatus with the rows held. For example, with
     * login status, 25 logins and 20 rows the result is true, and after 25 rows it is false. A
     * null total counts as 0, and an unmatched status returns false, disabling load-more.
     */
    private fun hasMoreData(total: Total?): Boolean {
        when (request.loginStatus) {
            LoginStatusType.all.value -> {
                return (total?.clients ?: 0).toString().parseDoubleOrZero() > (itemList?.size ?: 0).toString().parseDoubleOrZero()
            }
            LoginStatusType.login.value -> {
                return (total?.logins ?: 0).toString().parseDoubleOrZero() > (itemList?.size ?: 0).toString().parseDoubleOrZero()
            }
            LoginStatusType.unlogin.value -> {
                return (total?.unLogins ?: 0).toString().parseDoubleOrZero() > (itemList?.size ?: 0).toString().parseDoubleOrZero()
            }
        }

        return false
    }

    // Always the adapter's own data list
    private var itemList: MutableList<CompanyClientBean>? = ArrayList()
        get() = adapter?.data as? MutableList<CompanyClientBean>
    /**
     * The lateinit views are assigned in initViews and must not be touched before it runs.
     */
    private lateinit var mRecyclerview: SwipeRecyclerView
    private lateinit var refreshLayout: TwinklingRefreshLayout
    /**
     * Holds keyword, page, limit and loginStatus. initData replaces it with the one from the
     * arguments, and page is changed in place by loadData, loadNextPage and the error handler.
     */
    protected var request: CompanyClientReq = CompanyClientReq()
    /**
     * The first call configures the refresh layout and builds the adapter. Later calls only redraw
     * the existing rows.
     */
    private fun initRecycList() {
        if (adapter == null) {
            refreshLayout.setAutoLoadMore(true)
            refreshLayout.setHeaderView(CommonRefreshView(context))
            refreshLayout.setBottomView(CommonLoadingView(context))
            val manager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            mRecyclerview.layoutManager = manager
            mRecyclerview.addItemDecoration(createItemDecoration())
            adapter = CompanyPromotionListAdapter(
                    inventHandler = {
                        // The verification status is compared, but does not gate the request
                        BaseConstant.verifiedStatus == VerifiedStatusType.VerifiedSuccess.key

                        CompanyInfoCache.loadCompanyInfo()?.companyId?.let {
                            // The answer comes back through onCompanyShareQr, which starts the
                            // share. Nothing is requested when no company id is cached.
                            mPresenter?.loadCompanyShareQrcode("web/share-srv/v0/company/qrcode", it)
                        }
                    },
                    onClickListener = {
                        startActivity<ClientPromotionDetailHomeActivity>(
                                RequestKeys.clientId to it.clientId)
                    })
            adapter!!.openLoadAnimation(1)
            mRecyclerview.adapter = adapter
            // The list is still empty here, so the empty view shows until the first page arrives.
            showEmptyView()
        } else {
            adapter!!.notifyDataSetChanged()
        }
    }

    private var adapter: CompanyPromotionListAdapter? = null

    override fun initViews(view: View) {
        mCompanyIconIv = view.findViewById(R.id.mCompanyIconIv)
        shareLayout = view.findViewById(R.id.shareLayout)
        mRecyclerview = view.findViewById(R.id.mRecyclerview)
        refreshLayout = view.findViewById(R.id.refreshLayout)
    }

    override fun getLayoutId(): Int {
        return R.layout.frament_company_promotion_list
    }

    /**
     * The stored value is cast to CompanyClientReq. A different Serializable under the same key
     * would throw here.
     */
    override fun initData(savedInstanceState: Bundle?) {
        arguments?.let {
            it.getSerializable(RequestKeys.companyClientReq)?.let { serializable ->
                request = serializable as CompanyClientReq
            }
        }
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        initRecycList()
    }

    override fun setListeners() {
        // Load-more waits 500 ms and refresh 1000 ms before requesting. loadNextPage's flag check
        // skips a second load-more while one is pending.
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                postDelayed(500) {
                    loadNextPage()
                }
            }


            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                postDelayed(1000) {
                    loadData()
                }
            }

        })

        // A tap on toplayout opens the client detail, looked up by position in this fragment's
        // adapter data.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.toplayout)
                startActivity<ClientPromotionDetailHomeActivity>(RequestKeys.clientId to this@CompanyPromotionListFrament.adapter?.data?.get(position)?.clientId)
        }
    }


    fun resetAndLoadData(clientName: String) {
        // The keyword is trimmed, so whitespace-only input becomes an empty string, while
        // clearSearch sets it to null.
        request.keyword = clientName.trim()
        // The default loadData forces page 1, so a new keyword never continues paging from an
        // older search.
        loadData()
    }

    fun clearSearch() {
        request.keyword = null
        loadData()
    }

    /**
     * Copies the fields into a new object, so later changes to request.page do not alter a request
     * already handed to the presenter.
     */
    fun buildRequest(): CompanyClientReq {
        return CompanyClientReq(request.keyword,
                request.page,
                request.limit,
                request.loginStatus)
    }

    companion object {

        /**
         * The request travels in the arguments bundle, while refreshMethod is set directly on the
         * new instance.
         */
        fun newInstance(companyClientReq: CompanyClientReq, refreshMethod: (Total?) -> Unit): CompanyPromotionListFrament {
            val frament = CompanyPromotionListFrament()
            val bundle = Bundle()
            bundle.putSerializable(RequestKeys.companyClientReq, companyClientReq)
            frament.arguments = bundle
            frament.refreshMethod = refreshMethod
            return frament
        }
    }

    /**
     * Uses loadData's defaults: no loading dialog and a forced page-1 request.
     */
    override fun loadAsyncData() {
        loadData()
    }

    override fun onCommonInterceptorHandleError(msg: String?, path: String?, code: Long?, throwable: Throwable?): Boolean {
        // Only a failed load-more advanced the page, so only that case steps it back. Both flags
        // are then cleared so the next gesture can start a request.
        if (isLoadingMore) request.page = request.page - 1
        isRefreshing = false
        isLoadingMore = false
        refreshLayout.finishRefreshing()
        refreshLayout.finishLoadmore()
        showEmptyView()
        // The return value comes from the base class after the local state is reset.
        return super.onCommonInterceptorHandleError(msg, path, code, throwable)
    }

    private fun registerWxApi() {
        // Registers with the application context before each share, taken from the hosting
        // activity.
        WxShareManager.register(activity!!.applicationContext)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is forwarded to UMShareAPI after the base handling.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data)
    }
}
