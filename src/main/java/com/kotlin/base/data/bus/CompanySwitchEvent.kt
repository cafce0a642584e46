package com.kotlin.base.data.bus

/**
 * 切换了公司
 */
class CompanySwitchEvent
