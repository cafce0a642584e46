package com.kotlin.base.data.bus

/**
 * @file: RefreshEvent.kt
 * @description: 登录成功刷新数据
 */
class RefreshEvent(var pageName: String? = null)
