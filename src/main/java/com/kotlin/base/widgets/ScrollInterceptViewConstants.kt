/*
 * Declares a file-private log tag, visible only within this file.
 */
package com.kotlin.base.widgets

private const val TAG = "ScrollInterceptView"
