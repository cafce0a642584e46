/*
 * Shows a user's consignee addresses in a pull-to-refresh list where each one can be set as
 * default, edited or deleted, and new ones can be added. The user id and the manage-mode flag come
 * from the launching intent and are stored in fields. The view setup wires the click handlers, and
 * initDataAfterViews loads the list from ElriTorRepository into the adapter. After a delete, after
 * a saved default, and after any return from the edit screen, the code reloads the whole list
 * instead of patching rows. The adapter's data is therefore the only local copy of the addresses,
 * and hasDefaultAddress scans it for the edit screen.
 */
package com.kotlin.clientcenter.ui.client.detail

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.data.protocol.user.Address
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.setupCommonViews
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.clientcenter.R
import com.kotlin.clientcenter.adapter.ConsigneeAddressRvAdapter
import com.kotlin.elritor.data.protocol.response.GetAddressListResult
import com.kotlin.elritor.data.respository.ElriTorRepository
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

class ConsigneeAddressActivity : BaseActivity() {

    private val btnAddNew by lazy { findViewById<TextView>(R.id.btnAddNew) }
    private val refreshLayout by lazy {
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
    }

    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.rv) }

    private val tvManageConfirm by lazy { findViewById<TextView>(R.id.tvManageConfirm) }

    private val imgViewBack by lazy { findViewById<ImageView>(R.id.imgViewBack) }

    /**
     * Filled from the "isManageMode" extra; in the shown code it only decides whether the confirm
     * text is visible, and that text just closes the screen.
     */
    var manageMode = false

    /**
     * The adapter's data list is what the click handler indexes by position and what
     * hasDefaultAddress scans, so it always reflects the last successful load.
     */
    val adapter = ConsigneeAddressRvAdapter()

    /**
     * Stays -1 when the intent has no "userId" extra; that value is still sent as a string to
     * every repository call and passed on to the edit screen.
     */
    var userId = -1L

    companion object {
        /**
         * Used by all three paths into the edit screen; onActivityResult reloads without checking
         * this code or the result code.
         */
        const val REQUEST_EDIT_ADDRESS = 1
    }

    /**
     * Reads the launch extras into fields; initPreViews branches on manageMode, so it depends on
     * these values already being set.
     */
    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        userId = intent.getLongExtra("userId", -1L)
        manageMode = intent.getBooleanExtra("isManageMode", false)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        refreshLayout.setupCommonViews()

        // The whole list arrives in one call, so only pull-down is enabled, and it simply re-runs
        // the full load.
        refreshLayout.setEnableLoadmore(false)
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                initDataAfterViews()
            }
        })

        if (manageMode) {
            tvManageConfirm.visibility = View.VISIBLE
            tvManageConfirm.setOnClickListener { finish() }
        } else {
            // INVISIBLE rather than GONE keeps the view's space in the layout.
            tvManageConfirm.visibility = View.INVISIBLE
        }

        imgViewBack.setOnClickListener { finish() }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter.bindToRecyclerView(recyclerView)
        adapter.setOnItemChildClickListener { _, view, position ->
            val address = adapter.data[position]
            when (view.id) {
                R.id.imgViewDefaultAddress -> {
                    // Only a complete address may become the default one
                    if (address.address.isNullOrEmpty() || address.areaCode == null
                        || address.name.isNullOrEmpty() || address.mobile.isNullOrEmpty()) {
                        // Nothing is saved on this path; confirming only opens the edit screen
                        // with this address so the missing fields can be filled in.
                        RedTipDialog.create(this,
                            "收货地址信息不全，请编辑后再设置为默认地址",
                            callBack = object : RedTipDialog.ConfirmCallback {
                                override fun onConfirm(dialog: RedTipDialog, confirmInput: String?) {
                                    dialog.dismiss()
                                    val intent = Intent(this@ConsigneeAddressActivity, EditConsigneeAddressActivity::class.java)
                                    // The address travels as a JSON string; the add-new button
                                    // sends no "address" extra at all.
                                    intent.putExtra("address", JsonUtils.toJson(address))
                                    intent.putExtra("userId", userId)
                                    // Computed from the adapter's current data at click time, so
                                    // it reflects the last loaded list.
                                    intent.putExtra("hasDefaultAddress", hasDefaultAddress())
                                    startActivityForResult(intent, REQUEST_EDIT_ADDRESS)
                                }

                                override fun onCancel(dialog: RedTipDialog) {
                                    dialog.dismiss()
                                }
                            },
                            isTipType = true,
                            btnStyle = 3,
                            confirmString = "去编辑"
                        ).show()
                    } else {
                        setDefaultAddress(address)
                    }
                }
                R.id.imgViewEditAddress -> {
                    val intent = Intent(this, EditConsigneeAddressActivity::class.java)
                    intent.putExtra("address", JsonUtils.toJson(address))
                    intent.putExtra("userId", userId)
                    intent.putExtra("hasDefaultAddress", hasDefaultAddress())
                    startActivityForResult(intent, REQUEST_EDIT_ADDRESS)
                }
                R.id.tvDelete -> {
                    // isDefault is compared with true, so a null flag counts as not default and
                    // leads to the delete confirmation.
                    if (address.isDefault == true) {
                        RedTipDialog.create(this,
                            "默认收货地址不能删除！",
                            callBack = object : RedTipDialog.ConfirmCallback {
                                override fun onCancel(dialog: RedTipDialog) {
                                    dialog.dismiss()
                                }

                                override fun onConfirm(dialog: RedTipDialog, confirmInput: String?) {
                                    dialog.dismiss()
                                }
                            },
                            isTipType = true,
                            btnStyle = 2,
                            cancelString = "我知道了"
                        ).show()
                    } else {
                        RedTipDialog.create(this,
                            "地址删除后无法恢复，确认删除？",
                            callBack = object : RedTipDialog.ConfirmCallback {
                                override fun onConfirm(dialog: RedTipDialog, confirmInput: String?) {
                                    dialog.dismiss()
                                    // The server delete runs only after the second confirmation;
                                    // on success the list is reloaded from the server rather than
                                    // removing the row locally.
                                    ElriTorRepository.removeAddress(
                                        userId.toString(),
                                        address.addressId.toString()
                                    ).subscribeWithLifecycleBinding(
                                        object : SimpleObserver<Any>() {
                                            override fun onNext(t: Any) {
                                                ToastUtils.showMessage("删除成功")
                                                initDataAfterViews()
                                            }

                                            override fun onError(e: Throwable) {
                                                ErrorUtils.showError(e)
                                            }
                                        },
                                        this@ConsigneeAddressActivity
                                    )
                                }

                                override fun onCancel(dialog: RedTipDialog) {
                                    dialog.dismiss()
                                }
                            },
                            isTipType = true,
                            btnStyle = 3,
                        ).show()
                    }
                }
            }
        }

        btnAddNew.setOnClickListener {
            val intent = Intent(this, EditConsigneeAddressActivity::class.java)
            intent.putExtra("userId", userId)
            intent.putExtra("hasDefaultAddress", hasDefaultAddress())
            startActivityForResult(intent, REQUEST_EDIT_ADDRESS)
        }
    }

    /**
     * Marks the address as default on the same Address object held in adapter.data, then saves it.
     * The flag is restored if the save fails, and on success a fresh load replaces the list. The
     * loading indicator stays up through that reload, because only initDataAfterViews hides it on
     * success.
     */
    private fun setDefaultAddress(address: Address) {
        showLoading(true, false, null)
        val wasDefault = address.isDefault
        // The whole address is sent with the flag already changed, so the row in the list changes
        // before the server answers.
        address.isDefault = true
        ElriTorRepository.saveAddress(address).subscribeWithLifecycleBinding(
            object : SimpleObserver<Any>() {
                override fun onError(e: Throwable) {
                    // Puts back the earlier value, which may have been false or null, so the local
                    // list matches the server again.
                    address.isDefault = wasDefault
                    ErrorUtils.showError(e)
                    hideLoading()
                }

                override fun onNext(t: Any) {
                    ToastUtils.showMessage("保存成功")
                    initDataAfterViews()
                }
            },
            this
        )
    }

    /**
     * Called for the first load, for pull-to-refresh, after a delete or a saved default, and from
     * onActivityResult. Both outcomes end the refresh animation, so a failed load doesn't leave
     * the pull-down spinner running.
     */
    override fun initDataAfterViews() {
        super.initDataAfterViews()
        showLoading(false, false, null)
        ElriTorRepository.getAddressList(userId.toString()).subscribeWithLifecycleBinding(
            object : SimpleObserver<GetAddressListResult>() {
                override fun onNext(result: GetAddressListResult) {
                    hideLoading()
                    // Replaces the whole list, so rows from an earlier load never remain.
                    adapter.setNewData(result.addresses)
                    refreshLayout.finishRefreshing()

                    // Both a null and an empty address list show the empty-address layout.
                    if (result.addresses.isNullOrEmpty()) {
                        adapter.setEmptyView(R.layout.layout_empty_address)
                    }
                }

                override fun onError(e: Throwable) {
                    ErrorUtils.showError(e)
                    hideLoading()
                    refreshLayout.finishRefreshing()
                }
            },
            this
        )
    }

    override fun getLayoutResId() = R.layout.activity_consignee_address

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Any return from a started activity triggers a reload, including a cancelled edit.
        initDataAfterViews()
    }

    fun hasDefaultAddress(): Boolean {
        // True when at least one entry's isDefault is exactly true; entries with null or false
        // don't count, and an empty list gives false.
        return adapter.data.firstOrNull { it.isDefault == true } != null
    }
}
