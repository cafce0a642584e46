/*
 * Declares file-private constants: an extra key and two integer states.
 */
package com.kotlin.clientcenter.ui.client.detail.finance

private const val clientUserIdKey = "CLIENT_USER_ID"
private const val STATE_ONE = 1
private const val STATE_TWO = 2
