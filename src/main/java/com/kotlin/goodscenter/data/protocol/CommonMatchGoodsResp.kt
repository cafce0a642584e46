/*
 * Response for a goods-matching run, with counts kept as strings, a task flag and a status code.
 */
package com.kotlin.goodscenter.data.protocol

/**
 * Only sumCount has no default, so it must be supplied. status starts at the unStart key, 1.
 */
data class CommonMatchGoodsResp(
    var failedCount: String? = null,
    var isTask: Int? = null,
    var needMatchPictureSum: String? = null,
    var notFoundCount: String? = null,
    var status: Int? = CommonMatchGoodsStatus.unStart.key,
    var successCount: String? = null,
    var sumCount: String
)
