/*
 * Holds a nullable list of DistrictBean entries in a Serializable container.
 */
package com.kotlin.base.data.protocol.user

import java.io.Serializable

class DistrictBeanList (val list: List<DistrictBean>? =null): Serializable{
}
