/*
 * Groups screen route strings by feature area. Each nested class has a named companion object
 * holding const strings, so callers write RouterPaths.GoodsPaths.SEARCH_HOME, and the values are
 * compile-time constants usable in annotations. Every value starts with a slash and its group
 * segment, and no two values in the object are equal, though several constants share a name.
 * Changing a value changes which route its callers reach.
 */
package app.router

object RouterPaths {

    // 业务功能路径
    class BusinessPaths {
        /**
         * Naming the companion does not change Kotlin access through the class name; from Java the
         * const values also appear as static fields of BusinessPaths.
         */
        companion object BusinessPathsCompanion {
            const val UI = "/businessCenter/ui"          // 扫码、网址、扫商家码顶跳转界面
            const val MSG = "/businessCenter/msg"        // 对账消息列表界面
            const val PHOTO_BROWSER = "/businessCenter/photo_browser"        // 单张图片预览界面

        }
    }

    // 商品中心
    class GoodsPaths {
        companion object GoodsPathsCompanion {
            const val SEARCH_HOME = "/goodsCenter/search/home"    // 搜索
            const val IMAGE = "/goodsCenter/goods/image"          // 商品图片
            const val CATEGORY_SETTING = "/goodsCenter/goods/categorySetting"                  // 分类设置
            const val INTELLECT_GOODS_MATCHING = "/goodsCenter/goods/IntellectGoodsMatching"
        }
    }

    // 订单中心
    class OrderPaths {
        /**
         * ADD_CART and ORDER_DETAIL reappear by name in StockPaths, and all four shared names
         * reappear in PurchaseOrderPaths, with different values, so qualifying with the wrong
         * group reaches another group's screen.
         */
        companion object OrderPathsCompanion {
            const val ADD_CART_NEW = "/orderCenter/fragment/add_cart_new"
            const val ADD_CART = "/orderCenter/fragment/add_cart"
            const val RECEIPT_RETURN = "/orderCenter/activity/receipt_return"
            const val RECEIPT_VERIFICATION_CASHIER = "/orderCenter/activity/receipt_verification_cashier"
            const val ORDER_DETAIL = "/orderCenter/activity/order_detail"
        }
    }

    /**
     * ORDER_DETAIL here is OrderPaths.ORDER_DETAIL with /stock prepended, while ADD_CART drops the
     * orderCenter segment; each value stays distinct from its OrderPaths namesake.
     */
    class StockPaths {
        companion object StockPathsCompanion {
            const val ADD_CART = "/stock/fragment/add_cart"
            const val ORDER_DETAIL = "/stock/orderCenter/activity/order_detail"
        }
    }

    /**
     * Each purchase value is the matching OrderPaths value with /purchase prepended, e.g.
     * /orderCenter/fragment/add_cart becomes /purchase/orderCenter/fragment/add_cart.
     */
    class PurchaseOrderPaths {
        companion object PurchaseOrderPathsCompanion {
            const val ADD_CART = "/purchase/orderCenter/fragment/add_cart"
            const val RECEIPT_RETURN = "/purchase/orderCenter/activity/receipt_return"
            const val RECEIPT_VERIFICATION_CASHIER = "/purchase/orderCenter/activity/receipt_verification_cashier"
            const val ORDER_DETAIL = "/purchase/orderCenter/activity/order_detail"
        }
    }

    /**
     * HOME_ACTIVITY here and SettingPaths.HOME_ACTIVITY share a name but point to different
     * groups.
     */
    class SalesPaths {
        companion object SalesPathsCompanion {
            const val HOME_ACTIVITY = "/salescenter/home/activity"
            const val CHOOSE_STOCK_ACTIVITY = "/salescenter/choose_stock/activity"
        }
    }

    // 用户中心
    class UserCenterPaths {
        /**
         * Blank lines split login and registration, account, company and store, verification and
         * push paths, all under /userCenter.
         */
        companion object UserCenterPathsCompanion {
            const val LOGIN_ACTIVITY = "/userCenter/login/activity"
            const val LOGIN_PHONE_EMAIL = "/userCenter/login/phone_email"
            const val REGISTER_PHONE_EMAIL = "/userCenter/resieter/phone_email"
            const val LOGIN_WX_VERIFYCODE = "/userCenter/login/wx_verifycode" // 微信授权
            const val REGISTER_INFO = "/userCenter/register/info"

            const val ACCOUNT_INFO = "/userCenter/account/info"
            const val ACCOUNT_EDIT = "/userCenter/account/edit"

            const val ACCOUNT_INVITE_MAIN = "/userCenter/account/inviteMain"
            const val ACCOUNT_INVITE = "/userCenter/account/invite"
            const val ACCOUNT_AUTHORITY = "/userCenter/account/authority"

            const val COMPANY_ABOUT = "/userCenter/company/about"
            const val STORE_CREATE = "/userCenter/store/create"
            const val STORE_DETAIL = "/userCenter/store/detail"

            const val VERIFIED_OCR = "/userCenter/verified/ocr"
            const val VERIFIED_SUBMIT = "/userCenter/verified/submit"

            // push 选择接收者
            const val PUSH_SELECT_RECEIVER = "/userCenter/push/selectReceiver"
        }
    }

    // 首页
    class HomePaths {
        /**
         * All home constants share the /main/home prefix; COMMON_WEBVIEW is the only one with four
         * segments.
         */
        companion object HomePathsCompanion {
            const val ACTIVITY = "/main/home/activity"
            const val LOADING_DATA = "/main/home/LoadingDataActivity"
            const val USE_INTRODUCTION = "/main/home/UseIntroductionActivity"

            const val ALI_AUTHORIZE = "/main/home/ali_authorize"    // 支付宝
            const val WX_AUTHORIZE = "/main/home/wx_authorize"    // 微信
            const val LOCATION = "/main/home/localtion"    // 跳转地图

            const val MIN_LINK = "/main/home/min_link"    // 二合一连接
            const val DHB_HXB = "/main/home/dhb_hxb"    // 掉换包、货销宝（扫描）

            const val STATEMENT_FUND = "/main/home/statement_fund"    // 资金对账单
            const val COMMON_WEBVIEW = "/main/home/common/webview"    // 公共WebView
        }
    }

    // 客户
    class ClientPaths {
        /**
         * SELECT and DETAIL mirror the supplier group's names and last segments; only the first
         * segment, /client versus /supplier, tells them apart.
         */
        companion object ClientPathsCompanion {
            const val SELECT = "/client/select"
            const val DETAIL = "/client/detail"
            const val VISITOR = "/client/visitor"    // 供应链加客户
        }
    }

    // 供应商
    class SupplierPaths {
        companion object SupplierPathsCompanion {
            const val SELECT = "/supplier/select"
            const val DETAIL = "/supplier/detail"
        }
    }

    // 消息中心
    class MessagePaths {
        companion object MessagePathsCompanion {
            const val PUSH = "/messageCenter/push"
            const val ORDER = "/messageCenter/order"
        }
    }

    // 设置中心
    class SettingPaths {
        /**
         * All four settings constants share the /altaRia group segment.
         */
        companion object SettingPathsCompanion {
            const val HOME_ACTIVITY = "/altaRia/home/activity"
            const val SETTING_SYSTEM = "/altaRia/setting/system"
            const val HELP_CENTER = "/altaRia/help/center"
            const val HELP_CONTACT_US = "/altaRia/help/contactUs"
        }
    }

    class AppPaths {
        companion object AppPathsCompanion {
            const val FEEDBACK = "/app/feedback"
            const val RIGHT_TIPS = "/app/rightTips"
        }
    }

    // 支付
    class PayPaths {
        companion object PayPathsCompanion {
            const val PAY = "/paySDK/pay"
        }
    }

    /**
     * CLIENT_INVITE lives under /marketingcenter, apart from UserCenterPaths.ACCOUNT_INVITE under
     * /userCenter.
     */
    class MarketingPaths {
        companion object MarketingPathsCompanion {
            const val POSTER_GOODS_SELECT = "/marketingcenter/poster/goods_poster_select" // 商品海报选择
            const val CLIENT_INVITE = "/marketingcenter/client/invite" // 客户邀请
        }
    }
}
