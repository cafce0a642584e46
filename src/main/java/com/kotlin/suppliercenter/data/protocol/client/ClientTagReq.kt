/*
 * Takes type (default 2), offset (default 20) and an optional lastId as plain constructor
 * parameters.
 */
package com.kotlin.suppliercenter.data.protocol.client

class ClientTagReq(type:Int = 2,offset:Int = 20,lastId:Int? = null)
