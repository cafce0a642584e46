/*
 * Holds a template's print options as nullable strings, plus two optional custom QR code settings.
 * Spacing values carry their unit in the text, such as "0.5mm", and nothing here parses them.
 */
package com.kotlin.altaria.data.protocol.print

import java.io.Serializable

class TemplateExtension (printNum: String? = "one", printQRCode: String? = "document", customQRCodeSetting: CustomQRCodeSetting? = null,
                         printQRCode2: String? = "none", customQRCodeSetting2: CustomQRCodeSetting? = null,
                         pageStyle: String? = "one", fontSize: String? = "small", multiSpecification: String? = "two",
                         sortMethod: String? = "one", sortOrder: String? = "desc", headSpace: String? = "0mm", bodyPadding: String? = "0.5mm", pageOverflowHeight: String? = "0mm") : Serializable{

    var printNum: String? = null
    var printQRCode: String? = null
    // 二维码1 高 宽 左 上
    var customQRCodeSetting: CustomQRCodeSetting? = null
    var printQRCode2: String? = null
    // 二维码2 高 宽 左 上
    var customQRCodeSetting2: CustomQRCodeSetting? = null
    var pageStyle: String? = null
    var fontSize: String? = null
    var multiSpecification: String? = null
    var sortMethod: String? = null
    var sortOrder: String? = null
    var headSpace: String? = null
    var bodyPadding: String? = null
    var pageOverflowHeight: String? = null

    /**
     * Runs after the null field initializers above, so each property ends up with its constructor
     * argument. Leaving an argument out gives the default from the parameter list, such as
     * sortOrder "desc", while passing null explicitly stores null.
     */
    init {
        this.printNum = printNum
        this.printQRCode = printQRCode
        this.customQRCodeSetting = customQRCodeSetting
        this.printQRCode2 = printQRCode2
        this.customQRCodeSetting2 = customQRCodeSetting2
        this.pageStyle = pageStyle
        this.fontSize = fontSize
        this.multiSpecification = multiSpecification
        this.sortMethod = sortMethod
        this.sortOrder = sortOrder
        this.headSpace = headSpace
        this.bodyPadding = bodyPadding
        this.pageOverflowHeight = pageOverflowHeight
    }

}
