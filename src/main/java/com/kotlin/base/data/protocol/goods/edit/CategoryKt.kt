/*
 * Copies a Category into a new instance that gets its own ArrayList of the path entries, so
 * changing either list leaves the other alone; a null path stays null.
 */
@file:JvmName("CategoryKt")

package com.kotlin.base.data.protocol.goods.edit

fun Category.copyDeep(): Category{
    val category = Category()
    category.id = id
    category.name = name
    category.path = path?.let { ArrayList(it) }
    return category
}
