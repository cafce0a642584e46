package com.kotlin.base.data.bus

/**
 * 实名认证状态已变化
 */
class VertificationChangeEvent
