/*
 * Groups a nullable list of PrintDeviceInfo with a type that defaults to 1.
 */
package com.kotlin.altaria.data.protocol.print

class PrintDeviceResult(
        var type:Int? = 1,
    var list: ArrayList<PrintDeviceInfo>? = null
) {
}
