/*
 * Holds the order search scope identifiers as private string constants in four groups: client,
 * goods, order and receiver. Callers read them only through the getter functions, one per
 * constant, each returning its string unchanged. Each value is the constant's own name prefixed
 * with "ORDER_SEARCH_", so values are unique within the object. Because the constants are private,
 * other code cannot use them where a compile-time constant is required, such as annotation
 * arguments.
 */
package app.order.search

// 描述：提供 搜索范围 常量

object OrderSearchScopes {
    // 01、客户：
        // 01、单位名称 ORDER_SEARCH_SCOPE_COMPANY_NAME
            private const val SCOPE_COMPANY_NAME = "ORDER_SEARCH_SCOPE_COMPANY_NAME"
        // 02、姓名 ORDER_SEARCH_SCOPE_CLIENT_NAME
            private const val SCOPE_CLIENT_NAME = "ORDER_SEARCH_SCOPE_CLIENT_NAME"
        // 03、手机号 ORDER_SEARCH_SCOPE_CLIENT_MOBILE
            private const val SCOPE_CLIENT_MOBILE = "ORDER_SEARCH_SCOPE_CLIENT_MOBILE"
        // 04、电话 ORDER_SEARCH_SCOPE_CLIENT_TELEPHONE
            private const val SCOPE_CLIENT_TELEPHONE = "ORDER_SEARCH_SCOPE_CLIENT_TELEPHONE"
        // 05、地址 ORDER_SEARCH_SCOPE_CLIENT_ADDRESS
            private const val SCOPE_CLIENT_ADDRESS = "ORDER_SEARCH_SCOPE_CLIENT_ADDRESS"
        // 06、备注 ORDER_SEARCH_SCOPE_CLIENT_REMARK
            private const val SCOPE_CLIENT_REMARK = "ORDER_SEARCH_SCOPE_CLIENT_REMARK"

    // 02、商品：
        // 01、商品名称 ORDER_SEARCH_SCOPE_GOODS_NAME
            private const val SCOPE_GOODS_NAME = "ORDER_SEARCH_SCOPE_GOODS_NAME"
        // 02、商品编号 ORDER_SEARCH_SCOPE_GOODS_CUSTOM_NUMBER
            private const val SCOPE_GOODS_CUSTOM_NUMBER = "ORDER_SEARCH_SCOPE_GOODS_CUSTOM_NUMBER"
        // 03、商品条码 ORDER_SEARCH_SCOPE_GOODS_BARCODE
            private const val SCOPE_GOODS_BARCODE = "ORDER_SEARCH_SCOPE_GOODS_BARCODE"
        // 04、商品备注 ORDER_SEARCH_SCOPE_GOODS_REMARK
            private const val SCOPE_GOODS_REMARK = "ORDER_SEARCH_SCOPE_GOODS_REMARK"
        // 05、商品自定义字段 ORDER_SEARCH_SCOPE_GOODS_CUSTOM_FIELD
            private const val SCOPE_GOODS_CUSTOM_FIELD = "ORDER_SEARCH_SCOPE_GOODS_CUSTOM_FIELD"

    // 03、订单：
        // 01、订单编号 ORDER_SEARCH_SCOPE_ORDER_NUMBER
            private const val SCOPE_ORDER_NUMBER = "ORDER_SEARCH_SCOPE_ORDER_NUMBER"
        // 02、订单备注 ORDER_SEARCH_SCOPE_ORDER_REMARK
            private const val SCOPE_ORDER_REMARK = "ORDER_SEARCH_SCOPE_ORDER_REMARK"

    // 04、收件人：
        // 01、姓名 ORDER_SEARCH_SCOPE_RECEIVER_NAME
            private const val SCOPE_RECEIVER_NAME = "ORDER_SEARCH_SCOPE_RECEIVER_NAME"
        // 02、电话 ORDER_SEARCH_SCOPE_RECEIVER_PHONE
            private const val SCOPE_RECEIVER_PHONE = "ORDER_SEARCH_SCOPE_RECEIVER_PHONE"
        // 03、地址 ORDER_SEARCH_SCOPE_RECEIVER_ADDRESS
            private const val SCOPE_RECEIVER_ADDRESS = "ORDER_SEARCH_SCOPE_RECEIVER_ADDRESS"

    // GETTER 01、客户
        fun getCompanyNameScope(): String { return SCOPE_COMPANY_NAME }
        /**
         * Client name and company name are separate strings, so a name search covers only the one
         * scope passed in.
         */
        fun getClientNameScope(): String { return SCOPE_CLIENT_NAME }
        fun getClientMobileScope(): String { return SCOPE_CLIENT_MOBILE }
        /**
         * Telephone and mobile have distinct values, and code comparing scope strings treats them
         * as different scopes.
         */
        fun getClientTelephoneScope(): String { return SCOPE_CLIENT_TELEPHONE }
        fun getClientAddressScope(): String { return SCOPE_CLIENT_ADDRESS }
        /**
         * The client remark string differs from the goods and order remark strings below.
         */
        fun getClientRemarkScope(): String { return SCOPE_CLIENT_REMARK }
    // GETTER 02、商品
        fun getGoodsNameScope(): String { return SCOPE_GOODS_NAME }
        fun getGoodsCustomNumberScope(): String { return SCOPE_GOODS_CUSTOM_NUMBER }
        fun getGoodsBarcodeScope(): String { return SCOPE_GOODS_BARCODE }
        fun getGoodsRemarkScope(): String { return SCOPE_GOODS_REMARK }
        /**
         * One string stands for all custom goods fields; individual fields have no scope of their
         * own.
         */
        fun getGoodsCustomFieldScope(): String { return SCOPE_GOODS_CUSTOM_FIELD }
    // GETTER 03、订单
        fun getOrderNumberScope(): String { return SCOPE_ORDER_NUMBER }
        /**
         * Order number and order remark are the only scopes in the order group.
         */
        fun getOrderRemarkScope(): String { return SCOPE_ORDER_REMARK }
    // GETTER 04、收件人
        fun getReceiverNameScope(): String { return SCOPE_RECEIVER_NAME }
        /**
         * The receiver phone is distinct from both client phone scopes, even though both groups
         * refer to phones.
         */
        fun getReceiverPhoneScope(): String { return SCOPE_RECEIVER_PHONE }
        /**
         * The receiver address differs from the client address scope, so each group's address is
         * searched by its own string.
         */
        fun getReceiverAddressScope(): String { return SCOPE_RECEIVER_ADDRESS }
}
