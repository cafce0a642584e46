/*
 * String constants used as keys for stored and passed data. AccountInfoCache, for example, writes
 * the account JSON under ACCOUNT_INFO_BEAN_KEY. Keys match only by exact, case-sensitive text, so
 * changing a value here leaves anything stored under the old string out of reach. The values do
 * not follow one naming style: some are upper case with no separators and others are camelCase, so
 * a new key must copy the exact text that the code reading it uses.
 */
package com.kotlin.business.utils

object StorageKeys {

    /**
     * 关键词的key
     */
    const val KEYWORDS_KEY = "keywords"

    const val CUSTOM_FIELDS_LIST_KEY = "customFieldsArrayList"

    /**
     * UploadTokenConfig
     */
    const val UPLOAD_TOKEN_CONFIG_KEY = "UploadTokenConfig"

    /**
     * 扫码识别结果的数据模型key值
     */
    const val SCAN_QR_CODE_KEY = "ScanQRCode"

    /**
     * 扫码识别结果类型的key值
     */
    const val SCAN_QR_TYPE_KEY = "SCANQRETYPE"


    /**
     * These client and order keys are plain upper-case strings, so two constants must never share
     * the same text, or their values would overwrite each other.
     */
    const val CLIENT_KEY = "Client"

    const val CLIENT_ID_KEY = "CLIENTID"

    const val CLIENT_NAME_KEY = "CLIENTNAME"

    const val REL_ORDER_ID_KEY = "RELORDERID"

    const val CART_ORDER_CLIENT_INFO_KEY = "CARTORDERCLIENTINFO"

    const val CHECKOUT_RESULT_KEY = "checkoutResult"

    const val BUSINESS_ID_KEY = "BUSINESSID"

    const val SHOW_CART_INFO_KEY = "showCartInfo"

    /**
     * 仓库Id
     */
    const val WAREHOUSE_ID_KEY = "warehouseId"

    /**
     * showOnlyCategory
     */
    const val SHOW_ONLY_CATEGORY_KEY = "showOnlyCategory"

    /**
     * goods
     */
    const val GOODS_KEY = "goods"

    /**
     * 台账数据的key值
     */
    const val LEDGER_ACCOUNT_LIST_KEY = "LEDGERACCOUNTLIST"

    /**
     * SELECT_ID_KEY, DIALOG_TITLE_KEY, DATA_LIST_KEY and SELECT_NAME_KEY must keep their exact
     * text, because the sending side and the reading side each look them up by this string.
     */
    const val SELECT_ID_KEY = "SELECTID"

    const val DIALOG_TITLE_KEY = "DIALOGTITLE"

    const val DATA_LIST_KEY = "DATALIST"

    const val SELECT_NAME_KEY = "SELECTNAME"

    /**
     * 公司信息的key值之公司id
     */
    const val COMPANY_INFO_BEAN_ID_KEY= "COMPANYINFOBEANId"

    /**
     * 用户信息的key值之AccountInfoBean
     */
    const val ACCOUNT_INFO_BEAN_KEY= "ACCOUNTINFOBEAN"

    /**
     * 用户信息的key值之用户ID
     */
    const val USER_ID_KEY= "USERID"

    /**
     * 用户信息的key值之用户name
     */
    const val USER_NAME_KEY= "USERName"

    const val BATCH_RECEIPT_TYPE_KEY = "BATCHRECEIPTTYPE"

    /**
     *  债权ID列表
     */
    const val DEBIT_ID_LIST_KEY = "DEBITIDLIST"

    /**
     *  用户信息
     */
    const val USER_INFO_KEY = "USERINFO"
}
