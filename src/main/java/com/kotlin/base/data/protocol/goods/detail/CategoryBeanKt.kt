/*
 * Copies a category, giving the copy its own path list, or null if there is none.
 */
package com.kotlin.base.data.protocol.goods.detail

import java.util.ArrayList

fun CategoryBean.copyDeep():CategoryBean{
    val bean = CategoryBean()
    bean.id = id
    bean.name = name
    bean.path = path?.let { ArrayList(it) }
    return bean
}
