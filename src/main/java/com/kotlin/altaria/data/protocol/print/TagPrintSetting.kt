/*
 * Serializable wrapper around a nullable list whose TagPrintPageSize elements are Serializable
 * too.
 */
package com.kotlin.altaria.data.protocol.print

class TagPrintSetting(
    var pageSize: List<TagPrintPageSize>? = null
) : java.io.Serializable
