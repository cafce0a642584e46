/*
 * Stores the account as one JSON string in app preferences under StorageKeys.ACCOUNT_INFO_BEAN_KEY
 * and reads it back. An empty stored string stands for no account, so getAccountInfo returns null
 * after clearAccountInfo.
 */
package com.kotlin.business.utils

import android.text.TextUtils
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.business.data.business.AccountInfoBean

object AccountInfoCache {

    fun saveAccountInfo(accountInfo: AccountInfoBean?) {
        val accountInfoString = JsonUtils.toJson(accountInfo)
        // If serialization gives null, "" is written, so a later getAccountInfo returns null
        // instead of parsing.
        AppPrefsUtils.putString(StorageKeys.ACCOUNT_INFO_BEAN_KEY, accountInfoString ?: "")
    }

    fun getAccountInfo(): AccountInfoBean? {
        val accountInfoString = AppPrefsUtils.getString(StorageKeys.ACCOUNT_INFO_BEAN_KEY)
        return if (!TextUtils.isEmpty(accountInfoString)) {
            JsonUtils.fromJson(accountInfoString, AccountInfoBean::class.java)
        } else {
            null
        }
    }

    fun clearAccountInfo() {
        AppPrefsUtils.putString(StorageKeys.ACCOUNT_INFO_BEAN_KEY, "")
    }
}
