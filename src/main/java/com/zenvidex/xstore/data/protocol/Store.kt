/*
 * Immutable store record of name and integer id, compared by value.
 */
package com.zenvidex.xstore.data.protocol

data class Store(val name:String,val id:Int)
