package com.kotlin.base.utils

/**
 * 日志标签常量
 */
private const val TAG = "LocalMediaHelper"
