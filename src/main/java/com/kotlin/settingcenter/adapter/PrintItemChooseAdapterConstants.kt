/*
 * Declares a file-private log tag string for the print item chooser.
 */
package com.kotlin.settingcenter.adapter

private const val ADAPTER_TAG = "PrintItemChooseAdapter"
