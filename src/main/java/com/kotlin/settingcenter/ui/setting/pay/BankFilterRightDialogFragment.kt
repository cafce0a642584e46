/*
 * Shows a right-side dialog that lists the banks passed in through its arguments and reports the
 * user's choice through selectCallback. newInstance stores the list under "bank_list", initData
 * reads it back into bankList, and initView then calls setupContent, setupListeners, setupAdapter
 * and buildItems in turn to turn each BankInfo into a SimpleListItem row. Tapping a row reports it
 * only when its select flag is true, while the back icon reports null. onStart and
 * onConfigurationChanged pin the window to the top-end corner at getDialogWidth() wide and full
 * height. The PaymentView result methods here have empty bodies.
 */
package com.kotlin.settingcenter.ui.setting.pay

import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.adapter.CommonItemChooseAdapter
import com.kotlin.base.data.protocol.SignInfo
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.protocol.setting.CustomerServiceSellInfo
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.ui.fragment.BaseRightDialogMvpFragment
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.RecyclerViewDivider
import com.kotlin.business.data.pay.ApplyStatus
import com.kotlin.business.data.pay.BankInfo
import com.kotlin.business.data.pay.BindCardInfoResponse
import com.kotlin.business.data.pay.BindCardResponse
import com.kotlin.business.data.pay.OpenAccountResponse
import com.kotlin.business.data.pay.PaymentAreaInfo
import com.kotlin.business.data.pay.PaymentProvenceInfo
import com.kotlin.business.data.verified.FaceOcrResponse
import com.kotlin.settingcenter.R
import com.kotlin.altaria.injection.component.DaggerSettingComponent
import com.kotlin.altaria.ui.setting.presenter.setting.SettingPresenter
import di.module.CommonServiceModule
import settings.di.module.ClientServiceModule
import view.pay.PaymentView

class BankFilterRightDialogFragment : BaseRightDialogMvpFragment<SettingPresenter>(),
    PaymentView {

    /**
     * Receives the tapped item, or null from the back icon; while unset, taps and back do nothing.
     */
    var selectCallback: ((SimpleListItem?) -> Unit)? = null

    private lateinit var mTagRv: RecyclerView
    private lateinit var tagImgBack: ImageView
    private lateinit var tagRvTitle: LinearLayout

    private lateinit var root_layout: LinearLayout

    /**
     * Stays null until setupListeners assigns the adapter built by setupAdapter.
     */
    var mTagRvAdapter: CommonItemChooseAdapter? = null

    /**
     * Set by initData from the "bank_list" argument and read once by buildItems when the adapter
     * is built, so later changes are not shown.
     */
    var bankList: ArrayList<BankInfo>? = null

    companion object {
        fun newInstance(data: ArrayList<BankInfo>): BankFilterRightDialogFragment {
            return BankFilterRightDialogFragment().apply {
                arguments = Bundle().apply {
                    // The key must match the one initData reads, or bankList stays null and the
                    // list is empty.
                    putSerializable("bank_list", data)
                }
            }
        }
    }


    /**
     * Adds a vertical layout manager and a line divider, then loads the rows a single time through
     * buildItems.
     */
    private fun setupAdapter(mTagRv: RecyclerView): CommonItemChooseAdapter {
        mTagRv.layoutManager = LinearLayoutManager(activity)
        // The !! on activity throws if the fragment is not attached to an activity when this runs.
        val mTagRvAdapter = CommonItemChooseAdapter(
            activity!!.applicationContext,
            R.layout.layout_bank_choose_layout
        )
        mTagRv.addItemDecoration(
            RecyclerViewDivider(
                activity,
                LinearLayoutManager.VERTICAL,
                2,
                ContextCompat.getColor(
                    activity!!.applicationContext,
                    R.color.theme_color_bg_up_pda_line
                )
            )
        )
        mTagRv.adapter = mTagRvAdapter
        val data = buildItems()
        mTagRvAdapter.setData(data)
        return mTagRvAdapter
    }

    /**
     * The null default lets the back button share this path with item clicks.
     */
    private fun invokeSelectCallback(item: SimpleListItem? = null) {
        selectCallback?.invoke(item)
    }

    /**
     * Keeps the order of bankList, mapping bankCode to id, bankName to value and selected to
     * select; a null bankList yields an empty list.
     */
    private fun buildItems(): List<SimpleListItem> {
        val dataWithSelected = mutableListOf<SimpleListItem>()
        bankList?.forEach {
            dataWithSelected.add(
                SimpleListItem(
                    id = it.bankCode,
                    value = it.bankName,
                    select = it.selected
                )
            )
        }
        return dataWithSelected
    }

    fun setupListeners() {
        mTagRvAdapter = setupAdapter(mTagRv)
        mTagRvAdapter?.setClickListenerNonNull(object :
            BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
            override fun onItemClick(item: SimpleListItem?, position: Int) {
                // Rows whose select is false are ignored. For example, a BankInfo with selected =
                // false shows in the list, but tapping it calls nothing.
                if (item?.select!!) {
                    invokeSelectCallback(item)
                }
            }
        })

        // Passing null lets the caller tell leaving the dialog apart from picking a bank.
        tagImgBack.setOnClickListener { invokeSelectCallback() }
    }

    override fun initData() {
        // If the argument is missing or holds null, bankList keeps its current value, which is
        // null by default.
        arguments?.let {
            (it.getSerializable("bank_list") as ArrayList<BankInfo>?)?.let {
                bankList = it
            }
        }
    }
    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this).init()
    }

    override fun initView() {
        setupContent()
        // Padding is applied after the list is set up and only on screens that ImmersionBar
        // reports as notched.
        applyNotchPadding()
    }

    override fun initViews(view: View) {
        tagImgBack = view.findViewById(R.id.tagImgBack)
        tagRvTitle = view.findViewById(R.id.tag_title_bar)
        mTagRv = view.findViewById(R.id.mTagRv)
        root_layout = view.findViewById(R.id.root_layout)
    }

    override fun injectComponent() {
        DaggerSettingComponent.builder()
            .activityComponent(mActivityComponent)
            .commonServiceModule(CommonServiceModule())
            .clientServiceModule(ClientServiceModule())
            .build()
            .injectBankFilterRightDialogFragment(this)
        // Links the injected presenter to this fragment as its PaymentView, so injection has to
        // run before any presenter call.
        mPresenter.setView(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-applies the same size as onStart so the panel keeps its fixed width and full height
        // after rotation or other configuration changes.
        mWindow?.setLayout(getDialogWidth(),ViewGroup.LayoutParams.MATCH_PARENT)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any Bus subscriptions registered under this fragment so events no longer reach it
        // after destruction.
        Bus.removeSubscriptions(this)
    }

    override fun onStart() {
        super.onStart()
        //设置fragment位置、大小
        mWindow?.setGravity(Gravity.END or Gravity.TOP)
        mWindow?.setWindowAnimations(R.style.RightAnimation)


        // The width is fixed in pixels from getDialogWidth, and the height fills the screen.
        mWindow?.setLayout(getDialogWidth(),ViewGroup.LayoutParams.MATCH_PARENT)

    }

    fun applyNotchPadding() {
        if (ImmersionBar.hasNotchScreen(this)) {
            val notchHeight = ImmersionBar.getNotchHeight(this)
            // Sets the top padding to the notch height so the title bar clears the cutout; this
            // also resets the other three paddings to zero.
            root_layout.setPadding(0, notchHeight, 0, 0)
        }
    }

    private fun setupContent() {
        // Setting up listeners also builds the adapter, so the list exists only after this call.
        setupListeners()
    }

    /**
     * This dialog does not use any PaymentView result, so this and the following callbacks do
     * nothing.
     */
    override fun onFaceOcrResult(path: String, ocr: FaceOcrResponse) {
    }

    override fun onSignResult(result: SignInfo) {
    }

    override fun onUploadTokenResult(path: String, result: UploadTokenResult) {
    }

    override fun onSettingResult(method: String?, path: String, result: SettingOriginalInfo) {
    }

    override fun onPriceTypesResult(path: String, offerTypes: PriceTypeListInfo) {
    }

    override fun onBindCardResult(bank: BindCardResponse) {
    }

    override fun onBindCardInfoResult(path: String, bindCardResponse: BindCardInfoResponse) {
    }

    override fun onBindCardSubmitResult(path: String, bindCardResponse: BindCardResponse) {
    }

    override fun onCustomerServiceSellResult(path: String, result: CustomerServiceSellInfo) {
    }

    override fun onResultText(path: String, result: String?) {
    }

    override fun onCustomerServiceResult(path: String, result: SettingOriginalInfo) {
    }

    override fun onApplyStatusResult(status: ApplyStatus) {
    }

    override fun onPaymentAreasResult(path: String, datas: ArrayList<PaymentAreaInfo>) {
    }

    override fun onOriginalSettingResult(result: SettingOriginalInfo) {
    }

    override fun onOpenAccountResult(account: OpenAccountResponse, type: Int) {
    }


    override fun setLayoutId() = R.layout.layout_filter_bank_list

    override fun onBankListResult(data: ArrayList<BankInfo>) {
    }

    override fun onPaymentProvinceResult(
        path: String,
        datas: ArrayList<PaymentProvenceInfo>
    ) {
    }

    override fun onCustomSignResult(result: SignInfo, custom: Int) {
    }

    /**
     * Converts the dp_325 dimension resource into pixels for Window.setLayout.
     */
    fun getDialogWidth() = DisplayUtils.getDimensionResPixels(R.dimen.dp_325)


}
