/*
 * Pairs a list of client records with their login-status totals.
 */
package com.kotlin.marketing.data.protocol.company

data class CompanyClientInfo(
        var clients: List<CompanyClientBean> ? = null,
        val total: Total ? = null
)
