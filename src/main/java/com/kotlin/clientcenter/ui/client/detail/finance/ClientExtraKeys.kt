package com.kotlin.clientcenter.ui.client.detail.finance

// 其他类（如 Activity、Fragment 等）不可外部使用
private const val clientUserIdKey = "CLIENT_USER_ID"
