/*
 * Contract for beans that expose a mutable, nullable string code named mCode.
 */
package com.kotlin.base.data.protocol.user

interface IOptionsPickerKeyBean {

    var mCode: String?

}
