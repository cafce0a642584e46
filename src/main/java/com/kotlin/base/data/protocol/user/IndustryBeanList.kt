/*
 * Serializable data wrapper around a nullable, reassignable list of IndustryBean.
 */
package com.kotlin.base.data.protocol.user

import java.io.Serializable

data class IndustryBeanList(
    var list: List<IndustryBean>? = null
): Serializable
