package com.kotlin.elritor.data.protocol.response

import com.kotlin.base.data.protocol.user.Address

//查询收货地址接口  返回结果
data class GetAddressListResult(
        val addresses: List<Address>?
)
