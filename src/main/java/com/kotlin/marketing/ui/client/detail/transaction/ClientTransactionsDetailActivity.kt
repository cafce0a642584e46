/*
 * Shows one client's transaction summary in a header and hosts a ClientTransactionsDetailFragment
 * for that client below it. The client id is read from the intent in initPreData, and both
 * initPreViews and initDataAfterViews depend on it. The presenter loads the client, and
 * onClientLoaded stores it and fills the header. The open-order button opens a three-action dialog
 * for promotion, calling or adding a follow-up log. The call action runs through a confirmation
 * dialog and a phone-permission check, and logs the call through the presenter only after the dial
 * succeeds.
 */
package com.kotlin.marketing.ui.client.detail.transaction

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentTransaction

import com.kotlin.base.ext.doubleToPlainString
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.ext.showContextToast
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
import com.kotlin.marketing.ui.client.tracker.TracketLogSubmitActivity
import com.kotlin.marketing.ui.goods.GoodsPromotionListActivity

import app.constants.RequestKeys
import app.image.DefaultImages

import de.hdodenhof.circleimageview.CircleImageView

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class  ClientTransactionsDetailActivity : BasePromotionMvpActivity() {

    /**
     * Each view is looked up on first access, so these properties can only be read once the layout
     * from getLayoutResId is set as the content view.
     */
    private val clientContent by lazy { findViewById<FrameLayout>(R.id.mClientContent) }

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
    private val userIconIv by lazy { findViewById<CircleImageView>(R.id.mUserIconIv) }
    private val headerBar by lazy { findViewById<HeaderBar>(R.id.mHeaderBar) }

    /**
     * Stays -1 when the intent carries no id; initDataAfterViews then skips loading, while the
     * fragment still receives -1.
     */
    var clientId: Long = -1L


    /**
     * Held so the item listener can close the dialog after handling a tap.
     */
    var operateDialogFragment: GoodsOperateDialogFragment? = null

    /**
     * Null until onClientLoaded runs; showOperateDialog does nothing while it is null.
     */
    var client: Client? = null

    /**
     * The ids 1, 2 and 3 are matched by the when in showOperateDialog, so changing an id here
     * means changing that branch too.
     */
    var goodsOperateList: List<GoodsOperateBean> = listOf(
            GoodsOperateBean(
                    1,
                    "商品推广",
                    R.drawable.marketing_contact_icon_sptg, true
            ),
            GoodsOperateBean(
                    2,
                    "打电话联系",
                    R.drawable.m_marketing_contact_icon_ddhlx, true
            ),
            GoodsOperateBean(
                    3,
                    "添加跟进记录",
                    R.drawable.marketing_contact_icon_tjgjjl,
                    true
            )
    )

    /**
     * replace keeps a single fragment in the container under this tag; commitAllowingStateLoss
     * avoids an exception if called after state is saved, but the change may then be lost on
     * restore.
     */
    private fun showFragment(targetFragment: ClientTransactionsDetailFragment) {

        supportFragmentManager.beginTransaction().replace(
                R.id.mClientContent, targetFragment, "TransactionsDetailFragment"
        ).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss()
    }

    override fun bindComponent(mComponent: MarketingComponent?) {
        mComponent?.injectClientTransactionsDetailActivity(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_client_transactions_detail
    }

    override fun initListeners() {
        relayoutOrder?.setOnClickListener { }
        openOrder?.setOnClickListener {
            showOperateDialog(client)
        }
    }


    private fun showOperateDialog(client: Client?) {

        // The guard reads the field, while the callbacks use the parameter; the only caller passes
        // the field, so both are the same object.
        if (this.client == null) {
            return
        }

        val fragment = GoodsOperateDialogFragment.newInstance(OperateDataList(goodsOperateList)).withListener(object : GoodsOperateDialogFragment.OperateItemListener {
            override fun onItemClick(item: GoodsOperateBean, position: Int) {
                when (item.id) {
                    1 -> {
                        startActivity<GoodsPromotionListActivity>()
                    }
                    2 -> {
                        showPhoneConfirmDialog(client)
                    }
                    3 -> {
                        startActivity<TracketLogSubmitActivity>(RequestKeys.clientId to client?.clientId)
                    }
                    else -> {
                    }
                }
                // Runs after every tap, including ids with no matching branch.
                operateDialogFragment?.dismiss()
            }
        })
        operateDialogFragment = fragment
        fragment?.show(
                supportFragmentManager,
                "GoodsOperateDialogFragment"
        )
    }

    private fun showPhoneConfirmDialog(client: Client?) {
        // Nothing happens, with no message, when the client has no mobile number.
        if (client?.mobile.isNullOrEmpty()) {
            return
        }
        // The message is the name and the mobile on two lines, with an empty string for a missing
        // part: a null name and mobile "138 0000" give "\n138 0000".
        val confirmDialog = RedTipDialog.create(this, (client?.name ?: "") + "\n" + (client?.mobile
                ?: ""), null, object : RedTipDialog.ConfirmCallback {
            override fun onConfirm(dailog: RedTipDialog, text: String?) {
                // Every space is removed before dialing: "138 0000 1111" becomes "13800001111".
                dialPhone((client?.mobile ?: "").replace(" ".toRegex(), ""), client)
                dailog.dismiss()
            }

            override fun onCancel(dailog: RedTipDialog) {
                dailog.dismiss()
            }
        }, true)
        confirmDialog.show()
    }

    private fun dialPhone(phone: String, client: Client?) {
        // A denied permission shows a toast; when granted, the log is saved only if makeCall
        // reports success.
        this@ClientTransactionsDetailActivity.requestPhonePermission(callback = {
            if (it) {
                if (this.makeCall(phone)) {
                    // The log carries the client's mobile as stored, spaces included, not the
                    // stripped number that was dialed.
                    presenter?.savePhoneLog("web/promotion-srv/v0/client/savePhoneLog", PhoneLogSaveReq(client?.clientId, client?.mobile))
                }
            } else {
                showContextToast("没有权限")
            }
        })

    }

    override fun initPreData(savedInstanceState: Bundle?) {
        // A missing extra leaves clientId at -1.
        intent?.let { clientId = it.getLongExtra(RequestKeys.clientId, -1L) }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        imageViewMore?.setEnabled(false)
        showFragment(ClientTransactionsDetailFragment.newInstance(clientId))
        layoutHead.setOnClickListener {
            // The id is sent as a String under the literal key "clientId", while this activity
            // reads its own id as a Long.
            startActivityForResult<ClientDetailActivity>(ClientFragment.detailRequestCode, "clientId" to clientId.toString())
        }
    }

    override fun initDataAfterViews() {
        // Without an id no request is made, so client stays null and the operate dialog never
        // opens.
        if (clientId != -1L) {
            presenter.loadClient(
                    "web/ucenter-srv/v0/client/detail/{clientId}",
                    clientId.toString()
            )
        }
    }

    override fun getTitleBar(): View? {
        return headerBar
    }

    /**
     * Storing the client here is what enables the operate dialog.
     */
    override fun onClientLoaded(path: String, client: Client) {
        this.client = client
        userIconIv.loadImageWithOptions(
                client.headImgUrl,
                DefaultImages.clientAvatarRes
        )
        tvCompanyName.text = client.companyName ?: ""
        // When the name is null, the mobile is shown in its place.
        tvClient.text = client.name ?: ("" + client.mobile)
        // The amount goes through doubleToPlainString before display, while orderTimes is shown as
        // given.
        orderAmount.text = client.orderAmount.doubleToPlainString()
        orderTimes.text = client.orderTimes
        tvOrderTime.text = "最近交易${client.lastOrderAt}"
        tvcop.text = "已合作${client.registerDays}天"
    }


}
