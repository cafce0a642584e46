/*
 * Carries three lists of Long ids for attributes, options and SKUs that are in use.
 */
package com.kotlin.goodscenter.data.protocol

data class SkuUsageStatusResult(
                                val inUseAttrs: List<Long>,
                                val inUseOptions: List<Long>,
                                val inUseSkus: List<Long>)
