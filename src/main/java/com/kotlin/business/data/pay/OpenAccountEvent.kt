package com.kotlin.business.data.pay

/**
 * 开户事件
 */
data class OpenAccountEvent(var applyId: Long? = null)
