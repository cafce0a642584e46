/*
 * Shows and edits push preferences for three kinds of events: client register, order receipt and
 * new order. Each kind has a main switch, a voice switch and a row that opens a receiver picker.
 * On start the stored setting JSON is loaded and parsed into pushSetting, the switches are filled
 * in, and only then are the change listeners attached. Each listener writes a TRUE or FALSE key
 * into pushSetting. Leaving by back or by the header's left view posts pushSetting as JSON and
 * closes the screen.
 */
package com.kotlin.settingcenter.ui.setting.system

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.data.protocol.setting.PushSetting
import com.kotlin.base.data.protocol.setting.SettingInfoReq
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.respository.CompanySettingRepository
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.data.utils.isEnable
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.setEnabledWithAlpha
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.PushSettingManager
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.SettingInfoKeys

/**
* 推送设置
**/
class PushSettingActivity : BaseActivity() {

    /**
     * Each view is looked up on first access, so none may be read before the activity's content
     * view is set.
     */
    private val layoutOrderDetailedSetting by lazy { findViewById<LinearLayout>(R.id.layoutOrderDetailedSetting) }
    private val layoutOrderPushReceiver by lazy { findViewById<LinearLayout>(R.id.layoutOrderPushReceiver) }
    private val tvOrderPushReceiver by lazy { findViewById<TextView>(R.id.tvOrderPushReceiver) }
    private val switchViewOrderVoicePush by  lazy { findViewById<SwitchCompat>(R.id.switchViewOrderVoicePush) }
    private val switchViewOrder by lazy { findViewById<SwitchCompat>(R.id.switchViewOrder) }

    private val layoutReceiptDetailedSetting by lazy { findViewById<LinearLayout>(R.id.layoutReceiptDetailedSetting) }
    private val layoutReceiptPushReceiver by lazy { findViewById<LinearLayout>(R.id.layoutReceiptPushReceiver) }
    private val tvReceiptPushReceiver by lazy { findViewById<TextView>(R.id.tvReceiptPushReceiver) }
    private val switchViewReceiptVoicePush by  lazy { findViewById<SwitchCompat>(R.id.switchViewReceiptVoicePush) }
    private val switchViewReceipt by lazy { findViewById<SwitchCompat>(R.id.switchViewReceipt) }

    private val layoutRegisterDetailedSetting by lazy { findViewById<LinearLayout>(R.id.layoutRegisterDetailedSetting) }
    private val layoutRegisterPushReceiver by lazy { findViewById<LinearLayout>(R.id.layoutRegisterPushReceiver) }
    private val tvRegisterPushReceiver by lazy { findViewById<TextView>(R.id.tvRegisterPushReceiver) }
    private val switchViewRegisterVoicePush by  lazy { findViewById<SwitchCompat>(R.id.switchViewRegisterVoicePush) }
    private val switchViewRegister by lazy { findViewById<SwitchCompat>(R.id.switchViewRegister) }

    private val tabBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }

    //推送设置详情
    var pushSetting: PushSetting?=null

    override fun getLayoutResId(): Int = R.layout.activity_push_setting

    override fun isNavigationBarDark(): Boolean? = true

    /**
     * super is not called, so back does not close the screen directly. The screen closes only
     * through finish() in submitPushSetting's callbacks, after the post returns.
     */
    override fun onBackPressed() {
        submitPushSetting()
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        // The header's left view takes the same save-then-close path as the back key.
        tabBar.getLeftView().setClickAction({
            submitPushSetting()
        })
        // All three rows open the same route and differ only in pushType: 0 for register, 1 for
        // receipt, 2 for order.
        layoutRegisterPushReceiver.setOnClickListener { openRegisterReceiverSelect(it) }
        layoutReceiptPushReceiver.setOnClickListener { openReceiptReceiverSelect(it) }
        layoutOrderPushReceiver.setOnClickListener { openOrderReceiverSelect(it) }
    }

    override fun initDataAfterViews() {
        super.initDataAfterViews()

        // The loader is hidden in both onNext and onError, so it never stays up after the request
        // ends.
        showLoading(false,false,null)
        CompanySettingRepository.commonGetPushSettingInfo().subscribeWithLifecycleBinding(
                object:SimpleObserver<SettingOriginalInfo>(){
                    override fun onNext(t: SettingOriginalInfo) {
                        hideLoading()
                        // t.pushSetting holds the setting as a JSON string, and here it is parsed
                        // into the editable PushSetting.
                        val setting =
                        JsonUtils.fromJson(
                                t.pushSetting,
                                PushSetting::class.java
                        )
                        pushSetting = setting
                        // The switches are set before bindListeners runs, so these assignments do
                        // not reach the handlers. If they did, the handlers would also overwrite
                        // the voice switches to match the main switches.
                        switchViewRegister.isChecked = setting.clientRegisterPush.isEnable()
                        switchViewRegisterVoicePush.isChecked = setting.clientRegisterVoicePush.isEnable()
                        switchViewReceipt.isChecked = setting.orderReceivePush.isEnable()
                        switchViewReceiptVoicePush.isChecked = setting.orderReceiveVoicePush.isEnable()
                        switchViewOrder.isChecked = setting.newOrderPush.isEnable()
                        switchViewOrderVoicePush.isChecked = setting.newOrderVoicePush.isEnable()

                        // At load, each detail section follows its main switch through its enabled
                        // state and alpha. The change handlers below toggle visibility instead.
                        layoutRegisterDetailedSetting.setEnabledWithAlpha(setting.clientRegisterPush.isEnable())
                        layoutReceiptDetailedSetting.setEnabledWithAlpha(setting.orderReceivePush.isEnable())
                        layoutOrderDetailedSetting.setEnabledWithAlpha(setting.newOrderPush.isEnable())

                        bindListeners()
                    }

                    // If loading fails, the error is shown and the screen closes without
                    // submitting anything.
                    override fun onError(e: Throwable) {
                        hideLoading()
                        ErrorUtils.showError(e)
                        finish()
                    }
                }
        )

    }
    /**
     * Called once, from the successful load, so every handler runs with pushSetting already filled
     * in.
     */
    private fun bindListeners(){

        switchViewRegister.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            onRegisterPushChanged(buttonView,isChecked)
        }
        switchViewReceipt.setOnCheckedChangeListener { buttonView, isChecked ->
            onOrderReceivePushChanged(buttonView,isChecked)
        }
        switchViewOrder.setOnCheckedChangeListener { buttonView, isChecked ->
            onNewOrderPushChanged(buttonView,isChecked)
        }
        switchViewRegisterVoicePush.setOnCheckedChangeListener { buttonView, isChecked ->
            onRegisterVoicePushChanged(buttonView,isChecked)
        }
        switchViewReceiptVoicePush.setOnCheckedChangeListener { buttonView, isChecked ->
            onOrderReceiveVoicePushChanged(buttonView,isChecked)
        }
        switchViewOrderVoicePush.setOnCheckedChangeListener { buttonView, isChecked ->
            onNewOrderVoicePushChanged(buttonView,isChecked)
        }
    }
    /*************************************Events*************************/
    private fun onRegisterPushChanged(buttonView:CompoundButton?, isChecked: Boolean){
        // Turning the main switch on shows the register detail section and stores the TRUE key.
        // Turning it off hides the section and stores FALSE.
        if(isChecked){
            layoutRegisterDetailedSetting.visibility = View.VISIBLE
            pushSetting?.clientRegisterPush = BooleanStringType.TRUE.key
        }else {
            pushSetting?.clientRegisterPush = BooleanStringType.FALSE.key
            layoutRegisterDetailedSetting.visibility = View.GONE
        }
        // Forcing the voice switch fires its own listener when the value changes, so that listener
        // writes the voice key as well. For example, turning register off stores the FALSE key in
        // both clientRegisterPush and clientRegisterVoicePush.
        switchViewRegisterVoicePush.isChecked = isChecked
    }
    /**
     * Same pattern as register, applied to orderReceivePush and its voice switch.
     */
    private fun onOrderReceivePushChanged(buttonView:CompoundButton?, isChecked: Boolean){
        if(isChecked){
            layoutReceiptDetailedSetting.visibility = View.VISIBLE
            pushSetting?.orderReceivePush = BooleanStringType.TRUE.key
        }else {
            layoutReceiptDetailedSetting.visibility = View.GONE
            pushSetting?.orderReceivePush = BooleanStringType.FALSE.key
        }
        switchViewReceiptVoicePush.isChecked = isChecked
    }
    /**
     * Same pattern as register, applied to newOrderPush and its voice switch.
     */
    private fun onNewOrderPushChanged(buttonView:CompoundButton?, isChecked: Boolean){
        if(isChecked){
            layoutOrderDetailedSetting.visibility = View.VISIBLE
            pushSetting?.newOrderPush = BooleanStringType.TRUE.key
        }else {
            layoutOrderDetailedSetting.visibility = View.GONE
            pushSetting?.newOrderPush = BooleanStringType.FALSE.key
        }
        switchViewOrderVoicePush.isChecked = isChecked
    }

    /**
     * The voice handlers only update the model. They change no layout and leave the main switch as
     * it is.
     */
    private fun onRegisterVoicePushChanged(buttonView:CompoundButton?, isChecked: Boolean){
        if(isChecked){
            pushSetting?.clientRegisterVoicePush = BooleanStringType.TRUE.key
        }else {
            pushSetting?.clientRegisterVoicePush = BooleanStringType.FALSE.key
        }
    }
    private fun onOrderReceiveVoicePushChanged(buttonView:CompoundButton?, isChecked: Boolean){
        if(isChecked){
            pushSetting?.orderReceiveVoicePush = BooleanStringType.TRUE.key
        }else {
            pushSetting?.orderReceiveVoicePush = BooleanStringType.FALSE.key
        }
    }
    private fun onNewOrderVoicePushChanged(buttonView:CompoundButton?, isChecked: Boolean){
        if(isChecked){
            pushSetting?.newOrderVoicePush = BooleanStringType.TRUE.key
        }else {
            pushSetting?.newOrderVoicePush = BooleanStringType.FALSE.key
        }
    }
    /**
     * The receiver chosen on the target screen is not written into pushSetting by this activity.
     */
    private fun openRegisterReceiverSelect(view: View){
        ARouter.getInstance()
                .build("/userCenter/push/selectReceiver")
                .withString("pushType", "0")
                .navigation()
    }
    private fun openReceiptReceiverSelect(view: View){
        ARouter.getInstance()
                .build("/userCenter/push/selectReceiver")
                .withString("pushType", "1")
                .navigation()
    }
    private fun openOrderReceiverSelect(view:View){
        ARouter.getInstance()
                .build("/userCenter/push/selectReceiver")
                .withString("pushType", "2")
                .navigation()
    }
    /**
     * The current pushSetting is sent as JSON under SettingInfoKeys.pushSetting. The screen
     * finishes whether the post succeeds or fails, so a failed save drops the edits after the
     * error is shown.
     */
    private fun submitPushSetting(){
        CompanySettingRepository.commonPostSystemSettingInfo(
                        SettingInfoReq(key = SettingInfoKeys.pushSetting, value = JsonUtils.toJson(pushSetting))
                ).subscribeWithLifecycleBinding(
                object :SimpleObserver<SettingOriginalInfo>(){
                    override fun onNext(t: SettingOriginalInfo) {
                        // PushSettingManager.refresh is called only after the server has accepted
                        // the save, and before the screen closes.
                        PushSettingManager.refresh()
                        finish()
                    }

                    // On failure the manager is not refreshed, and the screen closes anyway.
                    override fun onError(e: Throwable) {
                        ErrorUtils.showError(e)
                        finish()
                    }
                }
        )

    }
}
