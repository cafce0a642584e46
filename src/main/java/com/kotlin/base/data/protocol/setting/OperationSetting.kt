/*
 * Holds the cashier operation settings as a serializable data class. Its defaults are "T"/"F" flag
 * strings and mode numbers taken from HttpBusinessConstant. setAllFieldsNull clears every field in
 * place.
 */
package com.kotlin.base.data.protocol.setting

import com.kotlin.base.data.utils.HttpBusinessConstant

import java.io.Serializable

data class OperationSetting(
    //----------以下都是收银操作类设置信息----------
    var collectionEqualPayable: String? = "F",          //收款金额相等时默认应收
    var continuousSweepCode: String? = "F",                //是否允许连续扫二维码
    var orderNum: String? = "1",                //起订量模式 zero：只设置起订量，one：只设置倍订量，initOrder:起订量就是倍订量
    var addGoodsMode: Int? = HttpBusinessConstant.SCAN_ADD_GOODS_MODE_QUICKLY, // 添加商品模式
    var barcodeForUnit: Int? = HttpBusinessConstant.SCAN_UNIT_MODE_BARCODE, //扫码添加商品单位
    var appPushSwitch: String? = "T",      //预制商品推送开关
    var repeatGoodsName: Int? = 1,               //同一币种下同一个名称的商品处理方式
    var repeatCustomNumber: Int? = 1,           //同一币种下同一个编码的商品处理方式
    var isScanOrder: String? = "F",            //启用扫订小票开关
    var search: Int? = HttpBusinessConstant.GOODS_SEARCH_MODE_SUGGESTION  //商品列表搜索模式
) : Serializable {

    /**
     * Sets all ten fields to null and returns this same instance, so
     * OperationSetting().setAllFieldsNull() gives an object with none of the defaults left.
     */
    fun setAllFieldsNull(): OperationSetting {
        collectionEqualPayable = null
        continuousSweepCode = null
        orderNum = null
        addGoodsMode = null
        appPushSwitch = null
        barcodeForUnit = null
        repeatGoodsName = null
        repeatCustomNumber = null
        isScanOrder = null
        search = null
        return this
    }

}
