/*
 * Holds the string keys used to pass values between screens in intents and bundles. The values are
 * compared as exact strings, so each value must match on both the sending and the receiving side.
 * The constant's name is not what has to match.
 */
package com.kotlin.clientcenter.utils

object ClientConstants {

    const val clientListReq = "ClientListReq"
    //client original staff authorization list
    const val clientListAuthorizationKey = "clientListAuthorization"
    const val clientIdKey = "clientId"

    const val clientKey = "client"
    const val titleKey = "title"
    const val tipsKey = "tips"
    /**
     * The values of titleKey through listItemsKey equal the literal extra names that
     * CommonSelectTypeActivity reads and writes. Changing one here without changing that activity
     * breaks the hand-off.
     */
    const val selectIdKey = "selectId"
    const val selectNameKey = "selectname"
    const val listItemsKey = "listItems"

    const val clientTagChooseAdapterTag = "ClientTagChooseAdapter"

    const val contentKey = "Content"
    const val clientTagIdsKey = "Client_TAG_IDS"
    const val clientTagDatasKey = "Client_TAG_Datas"
    // 公司
    const val companyIdKey = "COMPANYID"
    const val companyKey = "COMPANY"
    const val logoKey = "LOGO"

    //绑定账号
    // 角色
    const val roleBeanKey = "ROLEBEAN"
    const val staffUserBeanKey = "StaffUserBean"
    /**
     * Only the stored value is matched against the other side, not the spelling of the constant's
     * name.
     */
    const val mobileKey = "MOBLIE"
    const val bindTypeKey = "bingType"
    const val emailKey = "EMAIL"
    //查询联系人
    const val selectListKey = "SELECTLIST"

    //结算账户选择账号
    const val financeFragmentTypeKey = "FinanceFragmentType"
    const val financeFragmentTitleKey = "FinanceFragmentTitle"
    const val commonFinanceListReqKey = "COMMONFINANCELISTREQ"
    const val businessLicenseKey = "BUSINESSLICENS"
    const val localImagePathKey ="LOACLIMAGEPATH"

}
