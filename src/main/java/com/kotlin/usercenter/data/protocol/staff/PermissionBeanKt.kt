/*
 * Top-level slug constants, exposed to Java as class PermissionBeanKt.
 */
@file:JvmName("PermissionBeanKt")

package com.kotlin.usercenter.data.protocol.staff

/**
 * 资金日志的 slug
 * */
val SLUG_FUND_JOURNAL = "fund_journal"
val SLUG_FUND_MANAGE = "fund_manage"//资金管理
