/*
 * Immutable result holding a non-null list of image strings.
 */
package com.kotlin.ordercenter.data.protocol.order

data class GetElectronicDocumentsResult(val images: List<String>)
