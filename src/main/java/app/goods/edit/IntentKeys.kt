/*
 * Gathers string keys as compile-time constants so that the code storing a value and the code
 * reading it name the same key. Each const val is inlined at every use, so an edited string takes
 * effect only in users that are recompiled, and any place that spells the literal by hand keeps
 * the old key. Lookups by these keys are case-sensitive, and the values follow no single casing
 * scheme.
 */
package app.goods.edit

object IntentKeys {
    /**
     * The string values are not derived from the constant names and sometimes differ from them in
     * letters, so trace a key by its value, not its name.
     */
    const val INIT_CATEGORY_ID_KEY = "INIT_CATEGORY_ID"
    const val SELECT_CATEGORY_KEY = "SELECTCATEGORY"
    const val SELECTED_CATEGORIES_KEY = "selectedCategories"
    const val SELECTED_CATEGORY_IDS_KEY = "selectedCategoryIds"
    const val SELECT_CATEGORY_STRING_KEY = "SELECTCATEGORYSTRING"
    const val SELECT_CATEGORY_TITLE_KEY = "SELECTCATEGORY_TITLE"
    const val SELECT_CATEGORY_LEVEL_KEY = "SELECTCATEGORY_LEVEL"
    const val GOODS_TAG_IDS_KEY = "GOODS_TAG_IDS"
    const val GOODS_TAG_NAME_KEY = "GOODS_TAG_NAME"
    const val ATTRS_SELECT_KEY = "ATTRS_SELECT"
    const val SELECT_CATTR_BEAN_KEY = "SELECTCATTRBEAN"
    const val SELECT_CATTR_BEAN_JSON_KEY = "SELECTCATTRBEANJSON"
    const val SELECT_CS_KU_LIST_KEY = "SELECTCSKULIST"
    const val SELECT_CATTR_BEAN_OPTION_KEY = "SELECTCATTRBEAN_OPTION"
    const val SELECT_CCUSTOM_FILED_KEY = "SELECTCCUSTOMFILED"
    const val BARCODE_LISTS_KEY = "BARCODELISTS"
    const val BARCODE_KEY = "BARCODE"
    const val MODIFY_PRICE_PARAMS_KEY = "MMODIFYPRICEPARAMS"
    const val REMARK_CONTENT_KEY = "REMARKCONTENT"
    const val GOODS_COST_LOG_LIST_REQ_KEY = "GOODSCOSTLOGLISTREQ"
    const val TIME_RANGE_KEY = "TIMERANGE"
    const val GOODS_SKU_ITEM_KEY = "GOODSSKUITEM"
    const val GOODS_INVENTOR_KEY = "GOODSINVENTOR"
    const val INVENTORY_LIST_REQ_KEY = "INVENTORYLISTREQ"
    const val GOODS_SHARE_QR_RESP_KEY = "GOODSSHAREQRRESP"
    const val SELECT_GOODS_BEAN_LIST_KEY = "SELECTGOODSBEANLIST"
    const val ADJUST_STOCK_KEY = "ADJUST_STOCK"

    /**
     * From here on, keys mix cases, such as "Attrs_ID" and "title"; both ends must use exactly
     * this form.
     */
    const val ATTRS_ID_KEY = "Attrs_ID"
    const val TITLE_KEY = "title"

    const val ATTRS_CHOOSE_ADAPTER_KEY = "AttrsChooseAdapter"
    const val SELECT_ID_KEY = "selectId"

    const val GOODS_TAG_GROUP_ID_KEY = "goods_tag_groip_id"
    const val FIELD_ID_KEY = "fieldId"
    const val ATTRS_OPTIONS_TAG_GROUP_ID_KEY = "attrs_options_tag_groip_id"
    const val SELECT_NAME_KEY = "selectname"
    const val GOODS_BEAN_KEY = "GOODSBEAN"
    const val SELECT_VALUE_KEY = "selectvalue"
    const val IS_FROM_PDA_KEY = "isFromPDA"
    const val LIST_ITEMS_KEY = "listItems"
    const val SELECT_TAB_KEY = "SELECTTAB"
    const val GOODS_LIST_KEY = "GOODSLIST"
    const val COM_FROM_LIST_KEY = "COMFROMLIST"
    const val COMPANY_ID_KEY = "COMPANYID"
    const val WAREHOUSE_ID_KEY = "warehouseId"
    const val IN_USE_OPTION_IDS_KEY = "inUseOptionIds"
    const val WAREHOUSE_NAME_KEY = "warehouseName"
    const val UPLOAD_TOKEN_RESULT_KEY = "UploadTokenResult"
    const val FROM_SEARCH_BARCODE_KEY = "FROMSEARCHBARCODE"
    const val GOODS_BEAN_FROM_KEY = "GOODS_BEAN_FROM"
    const val GOODS_FIELD_GROUP_ID_KEY = "GOODS_FEILD_GROIP_ID"
    const val GOODS_PRICE_TYPE_LIST_GROUP_ID_KEY = "GOODS_PRICT_TYPE_LIST_GROIP_ID"
    const val OPERATE_DATA_LIST_KEY = "OPERATEDATALIST"
    const val SELECT_LIST_KEY = "SELECTLIST"
    const val SELECT_CONTENT_LIST_KEY = "SELECTCONTENTLIST"

    /**
     * Every value in this object is distinct; adding a key that reuses an existing string would
     * make two constants address the same slot.
     */
    const val GOODS_ID_KEY = "GOODSID"
    const val MODULE_TYPE_KEY = "moduleType"
    const val GOODS_HAS_STOCK_KEY = "GOODSHASSTOCK"
    const val GOODS_NAME_KEY = "GOODSNAME"
    const val DELETE_IMGS_KEY = "delete_imgs"
    const val CATEGORY_GROUP_ID_KEY = "CATAGORY_GROIP_ID"

    const val CATEGORY_SELECT_TAG_IDS_KEY = "CATAGORY_SELECTTAGIDS"
    const val PARENT_ID_KEY = "PARENT_ID"
}
