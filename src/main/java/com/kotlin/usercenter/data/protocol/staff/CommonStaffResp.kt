package com.kotlin.usercenter.data.protocol.staff

/**
 * description: 通用的员工返回 bean
 */
class CommonStaffResp(var result: Boolean? = false)
