/*
 * Holds the company overview counts; each field is nullable and defaults to null.
 */
package com.kotlin.marketing.data.protocol

import java.io.Serializable

data class Company(
    var clients:Long ?= null,//企业概况：客户数量
    var logins:Long ?= null,//企业概况：已登录数
    var unLogins:Long ?= null//企业概况：未登录数
    ):Serializable{

}
