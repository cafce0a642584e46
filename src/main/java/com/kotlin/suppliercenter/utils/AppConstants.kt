/*
 * Holds the string keys for Intent extras and tags; selectIdKey, selectNameKey, listItemsKey,
 * titleKey and tipsKey have the same text as the literal extra names that CommonSelectTypeActivity
 * reads and returns.
 */
package com.kotlin.suppliercenter.utils

object AppConstants {
    const val clientIdKey="clientId"
    const val clientKey="client"
    const val titleKey="title"
    const val tipsKey="tips"
    const val selectIdKey="selectId"
    const val selectNameKey="selectname"
    const val listItemsKey="listItems"
    const val clientTagChooseAdapterTag="ClientTagChooseAdapter"
    const val contentKey="Content"
    const val clientTagIdsKey="Client_TAG_IDS"
    const val clientTagDatasKey="Client_TAG_Datas"
    const val financeFragmentTypeKey="FinanceFragmentType"
    const val commonFinanceListReqKey="COMMONFINANCELISTREQ"
    const val clientListReqKey="ClientListReq"
    const val clientListAuthorizationKey="clientListAuthorization"
}
