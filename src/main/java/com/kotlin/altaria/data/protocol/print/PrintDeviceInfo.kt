/*
 * Describes one device record whose printer list can hold further PrintDeviceInfo records, so
 * records can nest as a tree.
 */
package com.kotlin.altaria.data.protocol.print

/**
 * Every parameter has a default, so Kotlin also builds a no-argument constructor, and as a plain
 * class it compares by reference.
 */
class PrintDeviceInfo(
        var type: Int = 1,
        var id: Int? = null,
        var deviceName: String? = null,
        var port: Int? = null,
        var checkCode: String? = null,
        var deviceNumber: String? = null,
        var isSelect: Int? = 2,
        var addr:String? = null,
        var printer:List<PrintDeviceInfo>? = null,
        var status:Int? = null,
        var productName:String? = null,
        var printerName:String? = null
) {
}
