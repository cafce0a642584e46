/*
 * String keys passed as the action argument of client click callbacks, telling the listener which
 * part of a row was tapped.
 */
package com.kotlin.clientcenter.adapter

const val HEADER_CLICK = "HEADER_CLICK"
const val ADUIT_CLICK = "ADUIT_CLICK"
const val ORDER_CLICK = "ORDER_CLICK"
