/*
 * Holds one optional, mutable company id, null unless given at construction.
 */
package com.kotlin.usercenter.data.protocol.company

class CommonCompayReq (var companyId: String? = null)
