/*
 * Upload-complete event whose fields all have defaults: isStop starts false, while error and
 * goodsId start null.
 */
package com.kotlin.goodscenter.data.protocol.event

data class GoodsImageUploadCompleteEvent(var isStop: Boolean = false,
                                         var error:String? = null,
                                         var goodsId:String? = null)
