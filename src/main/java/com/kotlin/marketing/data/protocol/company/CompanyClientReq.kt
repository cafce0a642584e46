/*
 * Client list query whose defaults ask for page 1, 100 rows and every login status.
 */
package com.kotlin.marketing.data.protocol.company

import java.io.Serializable

data class CompanyClientReq(
        var keyword: String? = null,
        var page: Int = 1,
        var limit: Int? = 100,
        var loginStatus: String ? = LoginStatusType.all.value
): Serializable
