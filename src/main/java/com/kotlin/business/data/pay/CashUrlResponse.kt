package com.kotlin.business.data.pay

/**
 * Function: 收银地址返回
 */
data class CashUrlResponse(var cashUrl: String?)
