/*
 * Declares a single callback that receives a key as a string.
 */
package com.kotlin.base.ui

interface KeyCallback{
    fun onKey(key:String)
}
