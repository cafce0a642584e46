/*
 * Holds a mutable width and height pair with value equality.
 */
package com.kotlin.base.utils

data class Size(var width: Int, var height: Int)
