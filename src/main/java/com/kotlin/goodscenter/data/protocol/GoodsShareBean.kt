/*
 * Serializable holder for the optional cover, description, company and mini-program values used
 * when sharing goods.
 */
package com.kotlin.goodscenter.data.protocol

import java.io.Serializable

data class GoodsShareBean(
    var goodsConver: String? = null,
    var shareDesc: String? = null,
    var companyUrl: String? = null,
    var companyName: String? = null,
    var miniProgram: String? = null,
) : Serializable
