package com.kotlin.ordercenter.data.protocol.event

/**
 * 收款时有处理中的交易，用户确认继续收款
 */
class NotCheckDealingTransEvent
