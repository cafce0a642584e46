/*
 * Holds one address record with contact, area and coordinate fields; all fields are mutable vars
 * defaulting to null, so a record can be built empty and filled in step by step, and it is
 * Java-Serializable.
 */
package com.kotlin.base.data.protocol.user

import java.io.Serializable

data class Address(
    var address: String? = null,       //地址
    var addressId: Long? = null,    //地址id
    var areaCode: Int? = null,      //区域代码
    var areaName: List<String>? = null, //区域名称
    var isDefault: Boolean? = null,     //是否默认
    var lat: Double? = null,            //纬度
    var lng: Double? = null,            //经度
    var memo: String? = null,
    var mobile: String? = null,         //收货人手机
    var name: String? = null,           //收货人
    var userId: Long? = null            //用户id
) : Serializable
