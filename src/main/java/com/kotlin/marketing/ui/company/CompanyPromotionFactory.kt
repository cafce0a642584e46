/*
 * Builds a list fragment for one login status, passing it a request carrying that status's value
 * and the callback that receives total counts.
 */
package com.kotlin.marketing.ui.company

import com.kotlin.marketing.data.protocol.company.CompanyClientReq
import com.kotlin.marketing.data.protocol.company.LoginStatusType
import com.kotlin.marketing.data.protocol.company.Total

object CompanyPromotionFactory {

    fun createListFragment(loginStatusType: LoginStatusType, refreshMethod : ((Total?) -> Unit)) : CompanyPromotionListFrament =
        CompanyPromotionListFrament.newInstance(CompanyClientReq(loginStatus = loginStatusType.value),refreshMethod)

}
