/*
 * Holds the customer overview counts; each field is nullable and defaults to null.
 */
package com.kotlin.marketing.data.protocol

import java.io.Serializable

data class Client(
    var total:Long ?= null,//客户概况：客户数量
    var clients:Long ?= null,//客户概况：客户
    var staffs:Long ?= null//客户概况：职员数
):Serializable {

}
