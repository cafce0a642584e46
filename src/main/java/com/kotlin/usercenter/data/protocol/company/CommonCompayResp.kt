/*
 * Holds an optional company id, boolean result and token, each null by default.
 */
package com.kotlin.usercenter.data.protocol.company

class CommonCompayResp (var companyId: String? = null, var result: Boolean? = null, var token: String? = null)
