/*
 * Mutable holder of ten nullable string settings, each defaulting to null, so an instance can be
 * built empty and filled later by property assignment.
 */
package com.kotlin.altaria.data.protocol.print

class PrintSettingInfo(
    var deviceName: String? = null,
    var salesTemplate: String? = null,
    var purchaseTemplate: String? = null,
    var tagDevice: String? = null,
    var purchaseElectronic: String? = null,
    var salesElectronic: String? = null,
    var stockInTemplate: String? = null,
    var stockOutTemplate: String? = null,
    var transferTemplate: String? = null,
    var receiptTemplate: String? = null
)
