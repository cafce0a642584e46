package com.kotlin.ordercenter.data.protocol.event

/**
 * 扫码收款失败
 */
class PayFailEvent
