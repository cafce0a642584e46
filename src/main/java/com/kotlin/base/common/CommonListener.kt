/*
 * A single-callback listener; each notification carries one boolean flag.
 */
package com.kotlin.base.common

/**
 * 配置变化监听，由 AppSettings.dispatchConfigChanged 通知
 */
interface CommonListener {
    fun onConfigChanged(billingChanged: Boolean)
}
