package com.kotlin.ordercenter.data.protocol.event

/**
 * 收款接口返回有处理中的交易
 */
class ReceiveDealingErrorEvent
