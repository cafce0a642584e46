/*
 * Holds string constants that other code can share as keys instead of repeating literals. Each
 * const val is inlined as its literal wherever it is used, so at run time only the quoted value
 * counts, and several values differ from their constant names in spelling or case. Changing a
 * value stops it matching anything already stored or sent under the old string.
 */
package com.kotlin.usercenter.utils

object UserCenterKeys {
    const val CLIENT_LIST_REQ = "ClientListReq"
    const val CLIENT_LIST_AUTHORIZATION = "clientListAuthorization"
    const val BOARD = "BOARD"
    const val CLIENT_ID_KEY ="clientId"

    const val CLIENT_KEY="client"

    const val TITLE_KEY ="title"
    const val TIPS_KEY ="tips"

    const val SELECT_ID_KEY = "selectId"
    const val SELECT_NAME_KEY = "selectname"
    const val LIST_ITEMS_KEY = "listItems"

    const val CLIENT_TAG_CHOOSE_ADAPTER="ClientTagChooseAdapter"
    const val CONTENT_KEY="Content"

    const val CLIENT_TAG_IDS="Client_TAG_IDS"

    const val CLIENT_TAG_DATAS="Client_TAG_Datas"

    const val COMPANY_ID ="COMPANYID"
    const val COMPANY ="COMPANY"

    const val LOGO ="LOGO"
    const val ROLE_BEAN ="ROLEBEAN"
    const val STAFF_USER_BEAN ="StaffUserBean"
    const val MOBILE = "MOBLIE"
    const val BIND_TYPE = "bingType"
    const val EMAIL = "EMAIL"
    const val SELECT_LIST="SELECTLIST"
    const val FINANCE_FRAGMENT_TYPE ="FinanceFragmentType"
    const val FINANCE_FRAGMENT_TITLE ="FinanceFragmentTitle"
    const val COMMON_FINANCE_LIST_REQ ="COMMONFINANCELISTREQ"
    const val BUSINESS_LICENSE ="BUSINESSLICENS"
    const val LOCAL_IMAGE_PATH ="LOACLIMAGEPATH"
}
