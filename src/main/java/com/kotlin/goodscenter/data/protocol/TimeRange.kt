/*
 * A Serializable pair of nullable start and end time strings, with a copy helper.
 */
package com.kotlin.goodscenter.data.protocol

import java.io.Serializable

data class TimeRange(var endedAt:String?=null,var startedAt: String?=null):Serializable

/**
 * Builds a new instance from both fields, so reassigning a field on either object leaves the other
 * unchanged.
 */
fun TimeRange.copyDeep(): TimeRange {
    val copy =  TimeRange()
    copy.endedAt = this.endedAt
    copy.startedAt = this.startedAt
    return copy
}
