/*
 * Declares a file-private log tag constant for the base application.
 */
package com.kotlin.base.common

private const val APP_TAG = "BaseApplication"
