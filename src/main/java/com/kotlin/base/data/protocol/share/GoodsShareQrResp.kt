/*
 * Pairs QR data and share parameters with two mutable extras.
 */
package com.kotlin.base.data.protocol.share

import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import java.io.Serializable

data class GoodsShareQrResp(
    var qrData: String? = null,
    var shareParams: ShareParams? = null,
) : Serializable{
    /**
     * Body properties are left out of equals, hashCode, toString and copy.
     */
    var fromType :Int? = null
    var goodsDetailBean : GoodsDetailBean? = null

}
