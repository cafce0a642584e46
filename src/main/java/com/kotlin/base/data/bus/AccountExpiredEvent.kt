package com.kotlin.base.data.bus

/** 账号到期（BaseFunc 码 100003002 / 101006006 / 100005003）：提示联系购买 */
class AccountExpiredEvent
