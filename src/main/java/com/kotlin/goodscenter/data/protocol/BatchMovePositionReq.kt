/*
 * Request that moves the listed category ids under one parent category.
 */
package com.kotlin.goodscenter.data.protocol

data class BatchMovePositionReq(var parentId: Long, var categoryIdList: List<Long>)
