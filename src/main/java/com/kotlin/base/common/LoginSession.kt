/*
 * Top-level accessors that read the login token and login state from preferences on every access.
 */
package com.kotlin.base.common

import com.kotlin.base.utils.AppPrefsUtils

val token: String
    get() = (AppPrefsUtils.getString(BaseConstant.TOKEN_KEY) ?: "")

val isLoggedIn: Boolean
    get() = !AppPrefsUtils.getString(BaseConstant.LOGIN_KEY).isNullOrEmpty()
