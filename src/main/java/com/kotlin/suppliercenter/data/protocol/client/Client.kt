package com.kotlin.suppliercenter.data.protocol.client

import com.kotlin.base.data.protocol.tag.TagBean
import java.io.Serializable

/**
 *客戶
 */
data class Client (
    var userId: Long? = null,
    /**
     * 公司名称
     */
    var companyName: String? = null,
    /**
     * 头像
     */
    var headImgUrl: String? = null,
    /**
     * 最近登陆日期
     */
    var lastLoginAt: String? = null,
    /**
     * 最后下单时间
     */
    var lastOrderAt: String? = null,
    /**
     * 手机号码
     */
    var mobile: String? = null,

    var telephone: String? = null,
    /**
     * 是否验证手机号码
     */
    var mobileIsVerified: Boolean? = null,
    /**
     * 客户姓名
     */
    var name: String? = null,
    /**
     * 员工id
     */
    var staffId: Long? = null,
    /**
     * 员工名称
     */
    var staffName: String? = null,
    /**
     * 状态
     */
    var status: String? = "F",
    /**
     * 订单次数
     */
    var orderTimes: String? = null,
    /**
     *区域/地址
     */
    var areaName: List<String>? = null,
    /**
     * 余额
     */
    var balance: Double? = null,
    /**
     * 欠款
     */
    var debt: Double? = null,
    /**
     * 欠款总额
     */
    var debtTotal: Double? = null,
    /**
     * 回单
     */
    var lastReceiptAt: String? = null,
    /**
     * 价格类型id
     */
    var priceTypeId: Long? = null,
    /**
     * 价格类型名称
     */
    var priceName: String? = null,

    var orderAmount: Double? = null,
    var debit: Double? = null,

    /**
     * 收货地址
     */
    var address: String? = null,
    /**
     * 收货地址区域码
     */
    var areaCode: Int? = null,
    var lat: Double? = null,
    var lng: Double? = null,
    /**
     * 备注
     */
    var memo: String? = null,

    var tagIds: List<Int>? = null,

    var tags: List<TagBean>? = null,

    var result: Boolean? = null,

    var isSelect: Boolean? = null,

    @Transient var isCheck:Boolean = false

):Serializable
