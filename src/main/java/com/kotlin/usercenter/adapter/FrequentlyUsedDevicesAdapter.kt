/*
 * Lists devices by name, with an unbind button registered as a child click for the host to handle.
 * The row whose deviceCode equals currentDeviceCode is marked as the current device.
 */
package com.kotlin.usercenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.usercenter.R
import com.kotlin.usercenter.data.protocol.account.Device

class FrequentlyUsedDevicesAdapter : BaseQuickAdapter<Device, BaseViewHolder>(R.layout.item_frequently_user_devices) {


    private var currentDeviceCode: String? = null
    override fun convert(helper: BaseViewHolder,item: Device) {
        helper.addOnClickListener(R.id.tvUnbind)
        helper.setText(R.id.tvDeviceName, item.deviceName)
        helper.setVisible(R.id.tvCurrentDevice,item.deviceCode == currentDeviceCode)
    }

    fun getCurrentDeviceCode(): String? {
        return currentDeviceCode
    }

    /**
     * Rows already drawn are not updated until the adapter is notified.
     */
    fun setCurrentDeviceCode(currentDeviceCode: String?) {
        this.currentDeviceCode = currentDeviceCode
    }



}
