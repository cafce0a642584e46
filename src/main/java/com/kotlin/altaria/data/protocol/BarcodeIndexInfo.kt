/*
 * Pairs a nullable string named companyIdLastFour with a nullable Long index.
 */
package com.kotlin.altaria.data.protocol

data class BarcodeIndexInfo(var companyIdLastFour:String?=null,
                            var index:Long?=null)
