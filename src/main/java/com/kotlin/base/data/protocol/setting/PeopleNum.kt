/*
 * Carries staff and client save limits as strings, both defaulting to "50000".
 */
package com.kotlin.base.data.protocol.setting

import java.io.Serializable

data class PeopleNum(var staff: String? = "50000",  //设置保存员工的数量
                     var client: String? = "50000") : Serializable //设置保存客户的数量
