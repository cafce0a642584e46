/*
 * Shows the devices bound to the signed-in staff account and lets the user bind the current device
 * or unbind a listed one. initPreViews wires the list, the back button and the click handlers, and
 * initDataAfterViews loads the list from StaffManager into both the adapter and the devices field.
 * Each bind or unbind first asks for confirmation through InputTipDialog. When the request ends,
 * with success or error, it calls initDataAfterViews again, so the list and the bind button are
 * reloaded from the server.
 */
package com.kotlin.usercenter.ui.account.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.DeviceUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.RvMargin16ItemDecoration
import com.kotlin.usercenter.R
import com.kotlin.usercenter.adapter.FrequentlyUsedDevicesAdapter
import com.kotlin.usercenter.data.protocol.account.BindServiceRequest
import com.kotlin.usercenter.data.protocol.account.Device
import com.kotlin.usercenter.data.protocol.account.DeviceListResult
import com.kotlin.usercenter.data.protocol.account.UnbindDeviceRequest
import com.kotlin.usercenter.data.respository.StaffManager

class MyFrequentlyUsedDevicesActivity : BaseActivity() {

    /**
     * Resolved on first use, so it must not be touched before the layout from getLayoutResId is
     * set.
     */
    private val btnBindDevice by lazy { findViewById<Button>(R.id.btnBindDevice) }

    private val rv by lazy { findViewById<RecyclerView>(R.id.rv) }
    private val imgViewBack by lazy { findViewById<ImageView>(R.id.imgViewBack) }


    val adapter = FrequentlyUsedDevicesAdapter()
    /**
     * Holds the same list that was last given to the adapter, so an adapter item position indexes
     * the same device here. It starts empty until the first load finishes.
     */
    var devices: List<Device> = ArrayList()
    /**
     * Read once when the activity is built. It marks the current device in the adapter and decides
     * whether the bind button is shown.
     */
    val deviceCode: String? = DeviceUtils.getDeviceId()



    /**
     * Sets RESULT_OK as onBackPressed does, so the caller gets the same result from either way
     * back.
     */
    private fun onBackClick(view: View) {
        setResult(Activity.RESULT_OK)
        finish()
    }


    /**
     * Shows a tip-style dialog; method runs only if the user confirms, and cancelling only
     * dismisses. A null title is shown as the text "null", since String?.toString() gives that.
     */
    @JvmName("showConfirmTipDialog")
    private fun showConfirmDialog(title: String?, method: () -> Unit) {
        InputTipDialog.create(
            this,
            title.toString(),
            callBack = ConfirmDialogListener(method),
            isTipType = true
        )
            .show()
    }


    /**
     * The adapter gets the current device code before any data arrives, so the first list it shows
     * can already mark that device.
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)

        imgViewBack.setOnClickListener(::onBackClick)

        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        rv.addItemDecoration(RvMargin16ItemDecoration())
        adapter.setCurrentDeviceCode(deviceCode)

        btnBindDevice.setOnClickListener(::onBindClick)
        adapter.setOnItemChildClickListener { baseAdapter, view, position -> onUnbindItemClick(baseAdapter, view, position) }
    }


    /**
     * Also re-run by both request observers as a refresh. A null device list becomes an empty one,
     * which leaves the list blank and shows the bind button.
     */
    override fun initDataAfterViews() {
        super.initDataAfterViews()

        StaffManager.getDeviceList()
            .subscribeWithLifecycleBinding(object : SimpleObserver<DeviceListResult>() {
                override fun onNext(result: DeviceListResult) {
                    devices = result.devices ?: ArrayList()
                    adapter.setNewData(devices)
                    updateBindButtonVisibility()
                }

                override fun onError(e: Throwable) {
                    ErrorUtils.showError(e)
                }
            }, this)
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }


    /**
     * For example, if the loaded list holds a device whose deviceCode equals this device's code,
     * the button is hidden; otherwise it is shown, so the same device is not bound twice from
     * here.
     */
    fun updateBindButtonVisibility() {
        // 只要这次获取列表发现当前设备存在，就隐藏掉
        if (devices.any { it.deviceCode == deviceCode }) {
            btnBindDevice.visibility = View.GONE
        } else {
            btnBindDevice.visibility = View.VISIBLE
        }
    }



    /**
     * Sends this device's code, or an empty string when no device id could be read.
     */
    private fun onBindClick(view: View) {
        showConfirmDialog("确认绑定当前设备到账号上吗？") {
            StaffManager.bindService(BindServiceRequest(deviceCode ?: "")).subscribeWithLifecycleBinding(BindDeviceObserver(this), this)
        }


    }




    /**
     * position comes from the adapter and indexes devices, which holds the same list the adapter
     * shows.
     */
    private fun onUnbindItemClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        showConfirmDialog("确认要解除该绑定设备吗？") {
            StaffManager.unbindDevice(UnbindDeviceRequest(devices[position].accountDeviceId)).subscribeWithLifecycleBinding(UnbindDeviceObserver(this), this)
        }
    }




    // Dialog 回调监听实现
    class ConfirmDialogListener(
        private val method: () -> Unit

    ) : InputTipDialog.InputTipListener {
        /**
         * Dismisses the dialog before running the action, so a failing action cannot leave it
         * open.
         */
        override fun onConfirm(dailog: InputTipDialog, text: String?) {
            dailog.dismiss()
            method()
        }

        override fun onCancel(dailog: InputTipDialog) {
            dailog.dismiss()
        }
    }








    /**
     * After the error is shown, both outcomes reload the list, so the screen shows the server's
     * state even after a failed bind.
     */
    class BindDeviceObserver(private val activity: MyFrequentlyUsedDevicesActivity) :
        SimpleObserver<Any>() {
        override fun onNext(t: Any) {
            activity.initDataAfterViews()
        }

        override fun onError(e: Throwable) {
            ErrorUtils.showError(e)
            activity.initDataAfterViews()
        }
    }

    /**
     * Works like BindDeviceObserver: errors are shown, and the list reloads on any outcome.
     */
    class UnbindDeviceObserver(private val activity: MyFrequentlyUsedDevicesActivity) :
        SimpleObserver<Any>() {
        override fun onNext(t: Any) {
            activity.initDataAfterViews()
        }

        override fun onError(e: Throwable) {
            ErrorUtils.showError(e)
            activity.initDataAfterViews()
        }
    }


    override fun getLayoutResId(): Int = R.layout.activity_my_frequently_used_devices

}
