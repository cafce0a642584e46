/*
 * Holds a nullable list of message strings, null until it is set.
 */
package com.kotlin.base.data.protocol.remark

data class RemarkHistoryMessages (var messages:  List<String>?=null)
