/*
 * Lets the user pick a consignee address for a client and returns the choice to the calling screen
 * as JSON under the "address" extra. Intent extras read in initPreData decide whether the client's
 * original address is shown or which list item starts selected. initDataAfterViews then loads the
 * list for userId into addressAdapter. Tapping an item returns it at once with RESULT_OK. The
 * edit, add and manage buttons open other screens, and any return from them reloads the list
 * through onActivityResult. Each reload also rewrites the pending result with the latest copy of
 * the selected address.
 */
package com.kotlin.clientcenter.ui.client.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.kotlin.base.data.protocol.user.Address
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.setupCommonViews
import com.kotlin.clientcenter.R
import com.kotlin.clientcenter.adapter.ChooseAddressRvAdapter
import com.kotlin.elritor.data.protocol.response.GetAddressListResult
import com.kotlin.elritor.data.respository.ElriTorRepository
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import app.config.SupportConfig

/**
 * 选择收货地址
 */
class ChooseAddressActivity : BaseActivity() {
    
    /**
     * Request codes for the manage and edit screens; onActivityResult does not tell them apart.
     */
    companion object {
        val manageRequestCode = 1
        val editRequestCode = 2
    }
    
    val addressAdapter = ChooseAddressRvAdapter()
    /**
     * Client id from the "userId" extra, -1 when absent; it is sent as a string to getAddressList
     * and passed on to every screen opened from here.
     */
    var userId: Long = -1L
    
    // 判断列表中是否有默认地址
    fun hasDefaultAddress() = addressAdapter.data.any {
        // isDefault is nullable, so a null counts as not default; the answer tells the edit screen
        // whether a default address already exists.
        address -> address.isDefault == true
    }
    
    /**
     * Each view is looked up with findViewById on first access, so the content view must be in
     * place before any of them is touched.
     */
    private val btnAddNew: TextView by lazy { findViewById<TextView>(R.id.btnAddNew) }
    private val refreshLayout: TwinklingRefreshLayout by lazy { findViewById<TwinklingRefreshLayout>(R.id.refreshLayout) }
    private val rv: androidx.recyclerview.widget.RecyclerView by lazy { findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv) }
    private val layoutOriginalAddress: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layoutOriginalAddress) }
    private val imgViewSelected: ImageView by lazy { findViewById<ImageView>(R.id.imgViewSelected) }
    private val layoutAddress: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layoutAddress) }
    private val tvName: TextView by lazy { findViewById<TextView>(R.id.tvName) }
    private val tvAddress: TextView by lazy { findViewById<TextView>(R.id.tvAddress) }
    private val tvManage: TextView by lazy { findViewById<TextView>(R.id.tvManage) }
    private val imgViewBack: ImageView by lazy { findViewById<ImageView>(R.id.imgViewBack) }
    
    override fun getLayoutResId() = R.layout.activity_choose_address

    override fun isNavigationBarDark(): Boolean? = SupportConfig.IS_ENABLED

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        userId = intent.getLongExtra("userId", -1L)
        
        // 显示客户原始收货地址
        val originalAddress = intent.getStringExtra("address")
        // A non-empty "address" extra holds the client's original address as JSON; it is shown in
        // its own block, and no list item is preselected from an id.
        if(!originalAddress.isNullOrEmpty()) {
            layoutOriginalAddress.visibility = View.VISIBLE
            
            val address: Address = JsonUtils.fromJson(originalAddress, Address::class.java)
            // Area names are joined with no separator and the street address is appended, e.g.
            // areaName [A, B] and address C give "ABC"; null parts become empty.
            tvAddress.text = (address.areaName?.joinToString("") ?: "") + (address.address ?: "")
            tvName.text = "${address.name ?: ""} ${address.mobile ?: ""}"
        }
        else {
            layoutOriginalAddress.visibility = View.GONE
            
            // 设置addressId
            val addressId = intent.getLongExtra("addressId", -1L)
            // The id is -1 when the "addressId" extra is missing.
            addressAdapter.selectedAddressId = addressId
            addressAdapter.notifyDataSetChanged()
        }
    }
    
    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        imgViewBack.setOnClickListener { finish() }
        
        refreshLayout.setupCommonViews()
        // Pull-to-refresh reloads the whole list; load-more is off because the list comes from one
        // request.
        refreshLayout.setEnableLoadmore(false)
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                initDataAfterViews()
            }
        })
        
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = addressAdapter
        
        // Of the child views, only the edit icon is handled; it sends the tapped address as JSON,
        // along with userId and whether any default exists.
        addressAdapter.setOnItemChildClickListener { adapter, view, position ->
            val address = addressAdapter.data[position]
            when(view.id) {
                R.id.imgViewEditAddress -> { // 编辑收货地址
                    val intent = Intent(this, EditConsigneeAddressActivity::class.java)
                    intent.putExtra("address", JsonUtils.toJson(address))
                    intent.putExtra("userId", userId)
                    intent.putExtra("hasDefaultAddress", hasDefaultAddress())
    
                    startActivityForResult(intent, editRequestCode)
                }
            }
        }
        
        // Choosing an item hides the imgViewSelected marker, records the new selection and returns
        // that address immediately.
        addressAdapter.setOnItemClickListener { adapter, view, position ->
            imgViewSelected.visibility = View.INVISIBLE
            
            val address = addressAdapter.data[position]
            addressAdapter.selectedAddressId = address.addressId ?: -1L
            addressAdapter.notifyDataSetChanged()
            
            // 返回结果
            val intent = Intent()
            intent.putExtra("address", JsonUtils.toJson(address))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        
        btnAddNew.setOnClickListener {
            val intent = Intent(this, EditConsigneeAddressActivity::class.java)
            intent.putExtra("userId", userId)
            intent.putExtra("hasDefaultAddress", hasDefaultAddress())
            
            // This uses request code 1; onActivityResult handles it the same as the other codes.
            startActivityForResult(intent, 1)
        }
        tvManage.setOnClickListener {
            val intent = Intent(this, ConsigneeAddressActivity::class.java)
            intent.putExtra("userId", userId)
            intent.putExtra("isManage", true)
            startActivityForResult(intent, manageRequestCode)
        }
    }
    
    override fun initDataAfterViews() {
        super.initDataAfterViews()
    
        showLoading(false, false, null)
        ElriTorRepository.getAddressList(userId.toString()).subscribeWithLifecycleBinding(object: SimpleObserver<GetAddressListResult>() {
            override fun onNext(result: GetAddressListResult) {
                hideLoading()
                // setNewData replaces the adapter's list with the loaded addresses.
                addressAdapter.setNewData(result.addresses)
                refreshLayout.finishRefreshing()
                
                // 返回结果
                if(result.addresses != null) {
                    // If the preselected or last chosen address is in the reloaded list, the
                    // result is rewritten with its fresh JSON, so backing out after editing it
                    // still returns current data. If several addresses match, the last one wins.
                    // With no match, no result is set here.
                    result.addresses?.forEach { address ->
                        if(addressAdapter.selectedAddressId == address.addressId) {
                            val intent = Intent()
                            intent.putExtra("address", JsonUtils.toJson(address))
                            setResult(Activity.RESULT_OK, intent)
                        }
                    }
                }
            }
            
            // Errors still stop the spinner and the refresh animation, so the screen is not left
            // loading.
            override fun onError(e: Throwable) {
                ErrorUtils.showError(e)
                hideLoading()
                refreshLayout.finishRefreshing()
            }
        }, this)
    }
    
    /**
     * The list reloads on every return, whatever the request or result code, because the edit, add
     * and manage screens can all change it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        initDataAfterViews()
    }
}
