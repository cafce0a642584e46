package com.kotlin.base.data.protocol.user

import java.io.Serializable

/**
 * Title:DistrictBeanInfo
 */
class DistrictBeanInfo(val first: ArrayList<DistrictBean>? = null,
                       val hash: String? = null,
                       val isChange: String? = null,
                       val second: Map<String,DistrictBeanList>? = null,
                       val three: Map<String,DistrictBeanList>? = null) : Serializable
