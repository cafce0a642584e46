/*
 * Holds the goods overview counts; each field is nullable and defaults to null.
 */
package com.kotlin.marketing.data.protocol

import java.io.Serializable

data class Goods(
    var goods:Long ?=null,//商品概况：可分享商品数
    var shares:Long ?=null,//商品概况：分享次数
    var staffs:Long ?=null//商品概况：行动职员数
):Serializable {
}
