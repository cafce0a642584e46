/*
 * Holds type, drivceName, port, id and companyInfoId, each nullable and null by default.
 */
package com.kotlin.altaria.data.protocol.print

class PrintSelectReq(
        var type: Int? = null,
        var drivceName: String? = null,
        var port: Int? = null,
        var id: Int? = null,
        var companyInfoId: Int? = null)
