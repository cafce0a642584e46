/*
 * Holds a nullable list of past remark strings, null by default.
 */
package com.kotlin.base.data.protocol.remark

data class    RemarkHistoryBeanList (var remarks:  List<String>?=null)
