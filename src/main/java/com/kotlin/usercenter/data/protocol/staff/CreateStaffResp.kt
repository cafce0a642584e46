package com.kotlin.usercenter.data.protocol.staff

/**
 * Description: 添加员工 返回的员工 id
 */
data class CreateStaffResp(val staffId: Long?)
