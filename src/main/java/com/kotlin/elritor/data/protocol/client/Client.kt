/*
 * Holds one client record as a serializable data object, filled from JSON through Gson
 * annotations. Every property is mutable and most are nullable, so a response can set only some
 * fields and leave the rest alone. The result field is read through IntTypeAdapter. The isCheck
 * field is marked transient and is kept out of serialized output.
 */
package com.kotlin.elritor.data.protocol.client

import com.google.gson.annotations.JsonAdapter
import com.kotlin.base.data.net.IntTypeAdapter
import com.kotlin.base.data.protocol.tag.TagBean
import java.io.Serializable

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor. Gson
 * can build through it, and keys missing from the JSON then keep their defaults, such as status
 * "F", isOpen "T" and showPrice "T". isCheck is a JVM transient field, so Java serialization and
 * Gson's default exclusion skip it, and it starts as false after either one.
 */
data class Client(
    var clientId: Long?=null,
    var newClientId: Long?=null,
    var oldClientId: Long?=null,  /*客户id*/
    var companyName: String?=null,  /*      公司名称*/
    var headImgUrl: String?=null,

    var lastLoginAt: String?=null,  /*      最后登录时间*/


    var lastOrderAt: String?=null,  /*      最后订单日期*/
    var mobile: String?=null, /*      手机号*/

    var telephone: String?=null, /*      固定电话*/

    var mobileIsVerified: Boolean?=null,  /*      手机是否已验证*/
    var name: String?=null, /*      联系人*/

    var staffId: Long?=null,

    var staffName: String?=null,    //业务员
    var status:String? = "F",  /*状态*/
    var orderTimes:String? = null,  /*下单次数*/

    var isOpen: String?="T",  /*是否开放*/
    var showPrice:String? = "T",  /*是否显示价格*/

    var areaName: List<String>?=null,  /*客户地区名称*/

    var balance: Double?=null,  /*余额*/
    var debt: Double?=null,  /*应收款*/
    var debtTotal: Double?=null,  /*欠款总额*/

    var lastReceiptAt:String? = null,  //最后收款时间
    var priceTypeId:Long? = null,
    var priceName:String? = null,  //价格类型名
    var orderAmount:Double? = null,  //订单金额
    var registerDays:String? = null,  //注册天数
    var debit:Double? = null, //应收

    var address:String? = null,
    var areaCode: Int?=null,            //客户区域code
    var lat: Double?=null,
    var lng: Double?=null,
    var memo:String? = null,  //备注
    var tagIds: List<Int>?=null,
    var tags: List<TagBean>?=null,

    @JsonAdapter(IntTypeAdapter::class)
    var result: Int?=null,

    var isGuest:Boolean? = null,

    var isSelect:Boolean? = null,

    @Transient
    var isCheck:Boolean = false

): Serializable
