/*
 * Builds a goods poster screen from a fixed layout with a header, a scrollable center, a goods
 * list and a bottom area, then fills them in restoreState. Data comes in through the public fields
 * shareQrResp, accountInfo and goodsList, and initData reloads accountInfo from AccountInfoCache.
 * Subclasses supply the themed title view and the center and bottom backgrounds through three
 * abstract hooks. restoreState needs initViews to have run first, since it reads the lateinit
 * views.
 */
package com.kotlin.marketing.ui.goods.poster.posterfragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.ui.fragment.BaseFragment
import com.kotlin.base.utils.ImageUtils
import com.kotlin.base.widgets.ScrollInterceptScrollView
import com.kotlin.business.data.business.AccountInfoBean
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.marketing.R
import com.kotlin.marketing.widgets.GoodsPosterListView
import de.hdodenhof.circleimageview.CircleImageView

abstract class BaseGoodsPosterFragment : BaseFragment() {

     /**
      * When its qrData is non-empty, it is decoded from Base64 into the round image; when it is
      * null or empty, the default drawable is shown.
      */
     var shareQrResp:GoodsShareQrResp ?=null
     /**
      * Overwritten by initData; it supplies the title's company name and the "name  mobile" line.
      */
     var accountInfo: AccountInfoBean? = null


  private  lateinit var mContainerConterBg: ScrollInterceptScrollView
    private lateinit var mContainerBottom: RelativeLayout
    private lateinit var mContainerHeader: RelativeLayout
    private lateinit var mGoodsPosterListView:GoodsPosterListView

    private lateinit var tvName: TextView
    private lateinit var line: View
    private lateinit var imageCompany: CircleImageView
    private lateinit var imageArrow: ImageView
    private lateinit var  rootViewLayout: RelativeLayout

    /**
     * Only the first 10 entries reach the list view; when it is null or empty, the list view is
     * left untouched.
     */
    var goodsList:List<GoodsDetailBean> ?= ArrayList<GoodsDetailBean>()


    override fun getLayoutId(): Int {
        return R.layout.fragment_base_goods_poster
    }

    /**
     * Assigns every lateinit view; reading any of them before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun initViews(view: View) {
        mContainerHeader = view.findViewById(R.id.mContainerHeader)
        tvName = view.findViewById(R.id.tvName)
        line = view.findViewById(R.id.line)
        imageArrow = view.findViewById(R.id.imageArrow)
        imageCompany = view.findViewById(R.id.imageCompany)
        mContainerBottom = view.findViewById(R.id.mContainerBottom)
        mGoodsPosterListView = view.findViewById(R.id.mGoodsPosterListView)
        rootViewLayout = view.findViewById(R.id.mRootViewLayout)
        mContainerConterBg = view.findViewById(R.id.mContainerConterBg)
    }

    override fun initData(savedInstanceState: Bundle?) {
        accountInfo = AccountInfoCache.getAccountInfo()
    }

    /**
     * Fills the round image and the name line from shareQrResp and accountInfo, which must be set
     * before restoreState calls this.
     */
    private fun refreshCompanyInfo() {
        val qrData = shareQrResp?.qrData
        // TextUtils.isEmpty is true for both null and "", so the !! in the else branch only sees a
        // non-empty string.
        if (TextUtils.isEmpty(qrData)) {
            imageCompany.setImageDrawable(resources.getDrawable(R.drawable.poster_xcxm_default))
        } else {
            imageCompany.setImageBitmap(ImageUtils.decodeBase64ToBitmap(qrData!!))
        }

        val builder = StringBuilder()
        // Missing parts become empty strings, so a null name with mobile "123" gives "  123", and
        // a null accountInfo gives two spaces.
        builder.append(accountInfo?.name ?:"")
            .append("  ")
            .append(accountInfo?.mobile ?:"")
        tvName.text =builder.toString()

    }

    private fun refreshGoodsList() {
        if (goodsList != null && goodsList!!.isNotEmpty()) {
            // The count is min(size, 10): 4 goods give 4, and 25 goods give the first 10.
            var goodsLists = goodsList?.take(if (goodsList!!.size <= 10) goodsList!!.size else 10)
            if (goodsLists != null) {
                mGoodsPosterListView.showGoodsList(goodsLists)
            }
        }

    }


    /**
     * Fills the list and company info, lets the subclass build the title, then applies the
     * subclass backgrounds and registers a listener.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        refreshGoodsList()
        refreshCompanyInfo()
        // A null TextView from the subclass skips setting the company name.
        createTitleView(mContainerHeader)?.text = accountInfo?.companyName ?: ""
        styleContainerCenter(mContainerConterBg)
        styleContainerBottom(mContainerBottom)
        mContainerConterBg?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {

            // one-shot listener: detaches itself after the first layout pass
            override fun onGlobalLayout() {
            // The observer is fetched again from the view because the one captured at registration
            // may no longer be alive, and removing from a dead observer throws.
            val viewTreeObserver = mContainerConterBg?.viewTreeObserver
            if (viewTreeObserver != null) {
                    viewTreeObserver. removeGlobalOnLayoutListener(this)
            }
            }
        })


    }

    /**
     * Must return a TextView inside the header; that view receives the company name.
     */
    abstract fun createTitleView(mContainerHeader: RelativeLayout?): TextView?
    abstract fun styleContainerBottom(mContainerBottom: RelativeLayout?)
    abstract fun styleContainerCenter(mContainerConter: ViewGroup?)

}
