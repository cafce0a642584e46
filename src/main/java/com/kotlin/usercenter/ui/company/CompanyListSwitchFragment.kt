/*
 * Shows the user's companies as a bottom-docked list dialog and reports the chosen company through
 * a callback. newInstance puts the current company id in the arguments, and initData reads it
 * back. Views bound in initViews are wired in initView. onCompanyInfoList turns the company list
 * into items, with the current company marked selected. Tapping a selected item hands its id and
 * name to the callback and dismisses the dialog.
 */
package com.kotlin.usercenter.ui.company

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.business.data.business.CompanyInfoBean
import com.kotlin.usercenter.R
import com.kotlin.usercenter.adapter.CompanyChooseAdapter
import com.kotlin.usercenter.injection.component.company.CompanyComponent
import com.kotlin.usercenter.ui.company.base.BaseCompanyDialog

class CompanyListSwitchFragment : BaseCompanyDialog() {


    private lateinit var iamgeClose: ImageView
    private lateinit var titleView: TextView
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var button_create: Button

    var adapter: CompanyChooseAdapter? = null

    /**
     * Type code given to every item built in onCompanyInfoList.
     */
    var listType = 1000

    /**
     * Kept as a field so that a list arriving before setupRecyclerView runs is still handed to the
     * adapter there.
     */
    var items: ArrayList<SimpleListItem> = ArrayList()

    var switchCallback: SwitchCallback? = null
    /**
     * -1 means there is no current company, so onCompanyInfoList marks no item selected.
     */
    var companyId: Long? = -1

    interface SwitchCallback {
        fun onCompanySelected(company: CompanyInfoBean)
    }

    companion object Factory {
        /**
         * The callback is set on the instance itself; only the company id goes into the arguments.
         */
        fun newInstance(companyId: Long, storeListSwitchCallBack: SwitchCallback?): CompanyListSwitchFragment {
            val bundle = Bundle()
            bundle.putLong("COMPANYID", companyId)
            val fragment = CompanyListSwitchFragment()
            fragment.arguments = bundle
            fragment.switchCallback = storeListSwitchCallBack
            return fragment;
        }
    }



    private fun showConfirmDialog(activity: FragmentActivity,title:String){
        InputTipDialog.create(activity,title,callBack = DialogCloseListener(), isTipType = true).show()
    }


    /**
     * Both buttons only close the tip dialog, and any entered text is ignored.
     */
    private class DialogCloseListener : InputTipDialog.InputTipListener {
        override fun onCancel(dailog: InputTipDialog) {
            dailog.dismiss()
        }

        override fun onConfirm(dailog: InputTipDialog, text: String?) {
            dailog.dismiss()
        }
    }


    /**
     * mRecyclerView must already be bound by initViews, and an activity must be attached.
     */
    private fun setupRecyclerView() {
        adapter = CompanyChooseAdapter(this.activity!!)
        mRecyclerView.run {
            layoutManager = LinearLayoutManager(this@CompanyListSwitchFragment.activity!!)
            adapter = this@CompanyListSwitchFragment.adapter
        }
        adapter?.run {
            setData(this@CompanyListSwitchFragment.items)
            setClickListenerNonNull(object : BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
                override fun onItemClick(item: SimpleListItem?, position: Int) {
                    // Only items flagged select react to a tap. The bean is built from the item's
                    // id and value.
                    if (item?.select!!) {
                        switchCallback?.run {
                            onCompanySelected(CompanyInfoBean(companyId = item.id, companyName = item.value))
                        }
                        dismiss()
                    }
                }
            })
        }
    }


    override fun onCompanyInfoList(path: String, companyInfoBeanList: List<CompanyInfoBean>) {
        val itemsTmp = ArrayList<SimpleListItem>()
        companyInfoBeanList.forEach {
            // A null isActive counts as not default.
            val active: Boolean = it.isActive ?: false
            val itemTmp = SimpleListItem(it.companyId, listType, it.companyName, isDefault = active)
            itemsTmp.add(itemTmp)
        }
        // filter returns a new list that holds the same item objects, so setting select also
        // changes the entries in itemsTmp. For example, companyId 42 marks the item whose id is
        // "42".
        if (companyId != -1L) {
            itemsTmp.filter {
                it.id == companyId.toString()
            }.forEach {
                it.select=true
            }
        }

        // If the adapter does not exist yet, only the field is updated, and setupRecyclerView
        // applies it later.
        this.items = itemsTmp;
        adapter?.setData(items)
    }

    override fun initData() {
        arguments?.run {
            // getLong returns 0 when the key is absent, but newInstance always sets it.
            this@CompanyListSwitchFragment.companyId = getLong("COMPANYID")
        }
    }

    override fun initView() {
        iamgeClose.setOnClickListener(this::onCloseClick)
        button_create.setOnClickListener(this::onCreateStoreClick)
        setupRecyclerView()
    }

    override fun initViews(view: View) {
        iamgeClose = view.findViewById(R.id.iamgeClose)
        titleView = view.findViewById(R.id.title_store)
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
        button_create = view.findViewById(R.id.button_create)
    }

    override fun onStart() {
        super.onStart()
        // Docks the window to the bottom at full width and keeps the base dialog's height. Nothing
        // happens when mWindow is null.
        mWindow?.run {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomAnimation)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    /**
     * Starts navigation to the store-creation route, then closes this dialog.
     */
    private fun onCreateStoreClick(view: View) {
        ARouter.getInstance().build("/userCenter/store/create")
                .navigation(this.activity);
        this.dismiss()
    }

    override fun loadAsyncData() {
        mPresenter.loadStaffList("web/ucenter-srv/v0/company/names")
    }


    override fun injectComponent(mCompanyComponent: CompanyComponent?) {
        mCompanyComponent?.injectCompanyListSwitchFragment(this)
    }


    override fun setLayoutId(): Int {
        return R.layout.select_store_bottom_dailog
    }

}
