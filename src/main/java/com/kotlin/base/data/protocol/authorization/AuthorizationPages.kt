/*
 * Holds the string keys that name app pages and the controls on them, with one nested object per
 * page and an inner Elements object for that page's controls. Most order and client pages compute
 * pageName on each read from BaseConstant.orderType. A value equal to OrderType.sales.key gives
 * the plain name, and any other value gives the same name with a "p_" prefix. Those getters write
 * the result into the backing field before returning it, so an assignment to pageName is lost on
 * the next read. Stock, goods, settings and print pages use fixed names, and the stock pages carry
 * a "stock_" prefix instead of "p_".
 */
package com.kotlin.base.data.protocol.authorization

import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.order.OrderType

/**
 * Element strings repeat across pages, for example "cost", "save" and "amount". A control key is
 * only distinct when paired with its page's pageName.
 */
object AuthorizationPages {
    object HomePage {
        /**
         * Fixed val, so the home page has one name whatever the order type.
         */
        val pageName = "homePage"
        object Elements {
            val fund = "fund"
            val report = "report"
        }
    }

    object PurchaseCartPage {
        /**
         * A var with no custom getter, so an assignment here persists. Its value equals the
         * purchase branch of CartPage.pageName.
         */
        var pageName = "p_cart"
    }

    object SaleCartPage {
        /**
         * Equals what CartPage.pageName returns for the sales key, so callers can name the sales
         * cart without reading BaseConstant.orderType.
         */
        var pageName = "cart"
    }


    object CartPage {
        // Recomputed on every read: sales name for sales orders, "p_" name otherwise
        var pageName = "cart"
            get() {
                // Example: with BaseConstant.orderType equal to OrderType.sales.key, the read
                // yields "cart". With any other key it yields "p_cart". The comparison is Kotlin
                // ==, so equals decides, not identity.
                if (BaseConstant.orderType == OrderType.sales.key) {
                    // The setter is the default one, but this getter never reads the stored value
                    // before overwriting it. Whatever a caller assigned is therefore replaced
                    // here.
                    field = "cart"
                } else {
                    field = "p_cart"
                }
                return field
            }

        object Elements {
            /**
             * goodsAdd and goodsDecrease reuse the same strings as RecentGoodsPage, GoodsListPage
             * and GoodsDetailPage. Only the page name tells these controls apart.
             */
            val goodsAdd = "goodsAdd"
            val goodsDecrease = "goodsDecrease"
            val draft = "draft"
            val pricetypeList = "pricetypeList"
            val selectGoods = "selectGoods"
            val saveAsDraft = "saveAsDraft"
            val amount = "amount"
            val scan = "scan"
        }
    }

    /**
     * Same sales/purchase switch as CartPage. Read pageName each time it is needed instead of
     * keeping a copy, because the result changes whenever orderType changes.
     */
    object CartSubmitPage {
        var pageName = "cartSubmit"
            get() {
                if (BaseConstant.orderType == OrderType.sales.key) {
                    field = "cartSubmit"
                } else {
                    field = "p_cartSubmit"
                }
                return field
            }
        /**
         * "amount" here matches the amount key of CartPage, CancelOrderPage and ClientDetailPage,
         * so it is scoped by the submit page's name.
         */
        object Elements {
            val done = "done"
            val discount = "discount"
            val orderAmount = "orderAmount"
            val outStock = "outStock"
            val amount = "amount"
            val balance = "balance"
            val staff = "staff"
        }
    }
    object CancelOrderPage {
        /**
         * Sales mode reads "cancelOrder" and any other order type reads "p_cancelOrder",
         * recomputed on each access.
         */
        var pageName = "cancelOrder"
            get() {
                if (BaseConstant.orderType == OrderType.sales.key) {
                    field = "cancelOrder"
                } else {
                    field = "p_cancelOrder"
                }
                return field
            }

        object Elements {
            val amount = "amount"
        }
    }
    object OrderDetailPage {
        var pageName = "orderDetail"
            get() {
                if (BaseConstant.orderType == OrderType.sales.key) {
                    field = "orderDetail"
                } else {
                    field = "p_orderDetail"
                }
                return field
            }
        /**
         * pageNamePurchase and pageNameSale hold both names regardless of orderType. They match
         * the two getter branches without depending on BaseConstant. They are independent vars, so
         * changing them does not alter what pageName returns.
         */
        var pageNamePurchase = "p_orderDetail"
        var pageNameSale = "orderDetail"
        object Elements {
            val outStock = "outStock"
            val payButtom = "payButtom"
            val grossProfit = "grossProfit"
            val cost = "cost"
        }
    }

    object StockOrderDetailPage {
        /**
         * Not switched by order type, so stock order details keep "stock_orderDetail" in every
         * mode.
         */
        var pageName = "stock_orderDetail"
        object Elements {
            val cost = "cost"
        }
    }

    object OnlineOrderPage {
        var pageName = "onlineOrder"
            get() {
                if (BaseConstant.orderType == OrderType.sales.key) {
                    field = "onlineOrder"
                } else {
                    field = "p_onlineOrder"
                }
                return field
            }
        /**
         * Both names stay available here, like OrderDetailPage. Editing them leaves the computed
         * pageName unchanged.
         */
        var pageNamePurchase = "p_onlineOrder"
        var pageNameSale = "onlineOrder"
        object Elements {
            val edit = "edit"
            val cancel = "cancel"
            val confirm = "confirm"
            val grossProfit = "grossProfit"
        }
    }
    object OrderOperationsPage {
        var pageName = "orderOperations"
            get() {
                if (BaseConstant.orderType == OrderType.sales.key) {
                    field = "orderOperations"
                } else {
                    field = "p_orderOperations"
                }
                return field
            }
        /**
         * Same pairing as OrderDetailPage and OnlineOrderPage. The getter above ignores these two
         * fields.
         */
        var pageNamePurchase = "p_orderOperations"
        var pageNameSale = "orderOperations"
        object Elements {
            val copy = "copy"
            val edit = "edit"
            val back = "back"
            val changeStaff = "changeStaff"
            val cancel = "cancel"
        }
    }

    object addCartDetailPage {
        /**
         * Sales mode yields "addCartDetail" and other modes yield "p_addCartDetail".
         */
        var pageName = "addCartDetail"
            get() {
                if (BaseConstant.orderType == OrderType.sales.key) {
                    field = "addCartDetail"
                } else {
                    field = "p_addCartDetail"
                }
                return field
            }

        object Elements {
            /**
             * The dot is part of the value. This key does not follow the camelCase form used by
             * most element keys.
             */
            val ModifyPrice = "Modify.Price"
            val cost = "cost"
        }
    }

    object stockAddCartDetailPage {
        /**
         * The value keeps the "Page" suffix, unlike the "addCartDetail" name of the non-stock
         * page. It is fixed rather than order-type dependent.
         */
        var pageName = "stock_addCartDetailPage"
        object Elements {
            val cost = "cost"
        }
    }

    object orderListPage {
        var pageName = "orderList"
            get() {
                if (BaseConstant.orderType == OrderType.sales.key) {
                    field = "orderList"
                } else {
                    field = "p_orderList"
                }
                return field
            }
        object Elements {
            /**
             * Dotted value like addCartDetailPage's ModifyPrice, kept verbatim.
             */
            val OrderViewAll= "Order.ViewAll"
            val statistics= "statistics"

        }
    }

    object ClientListPage {
        /**
         * The client pages from here to ClientAddTagPage all follow the same sales/"p_" switch.
         * For example, purchase mode gives "p_clientList".
         */
        var pageName = "clientList"
            get() {
                if (BaseConstant.orderType == OrderType.sales.key) {
                    field = "clientList"
                } else {
                    field = "p_clientList"
                }
                return field
            }
        object Elements {
            /**
             * "orderCreate" also appears under ClientDetailPage, so only pageName distinguishes
             * the two.
             */
            val orderCreate= "orderCreate"
            val selectStaff= "selectStaff"
            val addClient= "addClient"
        }
    }

    object VisitListPage {
        var pageName = "visitList"
            get() {
                if (BaseConstant.orderType == OrderType.sales.key) {
                    field = "visitList"
                } else {
                    field = "p_visitList"
                }
                return field
            }
        object Elements {
            val check= "check"
        }
    }

    object ClientDetailPage {
        var pageName = "clientDetail"
            get() {
                if (BaseConstant.orderType == OrderType.sales.key) {
                    field = "clientDetail"
                } else {
                    field = "p_clientDetail"
                }
                return field
            }
        object Elements {
            val orderCreate= "orderCreate"
            val amountBack= "amountBack"
            val amount= "amount"
            val edit= "edit"
        }
    }

    object AddClientPage {
        var pageName = "addClient"
            get() {
                if (BaseConstant.orderType == OrderType.sales.key) {
                    field = "addClient"
                } else {
                    field = "p_addClient"
                }
                return field
            }
        object Elements {
            val staff= "staff"
            val save= "save"
            val price= "price"
        }
    }

    object EditClientPage {
        var pageName = "editClient"
            get() {
                if (BaseConstant.orderType == OrderType.sales.key) {
                    field = "editClient"
                } else {
                    field = "p_editClient"
                }
                return field
            }
        object Elements {
            val staff= "staff"
            val save= "save"
            val price= "price"
        }
    }

    object ClientChooseTagPage {
        /**
         * The capital C is kept in both branches, so purchase mode yields "p_ClientChooseTag", not
         * a lowercase form.
         */
        var pageName = "ClientChooseTag"
            get() {
                if (BaseConstant.orderType == OrderType.sales.key) {
                    field = "ClientChooseTag"
                } else {
                    field = "p_ClientChooseTag"
                }
                return field
            }
        object Elements {
            val add= "add"
            val edit= "edit"
            val delete= "delete"
        }
    }

    object ClientAddTagPage {
        /**
         * Purchase mode yields "p_ClientAddTag". Every read recomputes it from
         * BaseConstant.orderType.
         */
        var pageName = "ClientAddTag"
            get() {
                if (BaseConstant.orderType == OrderType.sales.key) {
                    field = "ClientAddTag"
                } else {
                    field = "p_ClientAddTag"
                }
                return field
            }
        object Elements {
            val save= "save"
        }
    }

    object ClientDeleteTagPage {
        /**
         * Unlike ClientAddTagPage, this is a fixed val with no purchase variant. It reads
         * "ClientDeleteTag" whatever the order type.
         */
        val pageName = "ClientDeleteTag"
        object Elements {
            val save= "save"
        }
    }

    object RecentGoodsPage {
        /**
         * Fixed val. Its element keys duplicate CartPage's goodsAdd and goodsDecrease.
         */
        val pageName = "recentGoods"
        object Elements {
            val goodsAdd = "goodsAdd"
            val goodsDecrease = "goodsDecrease"
        }
    }

    object AddGoodsPage {
        val pageName = "addGoods"
        object Elements {
            val save = "save"
            val stock = "stock"
            val cost = "cost"
        }
    }

    object EditGoodsPage {
        val pageName = "editGoods"
        object Elements {
            val save = "save"
            val stock = "stock"
            val cost = "cost"
        }
    }

    object PurchaseGoodsListPage {
        /**
         * The purchase goods list name is kept apart, while GoodsListPage stays at "goodsList".
         * Neither reads BaseConstant.orderType.
         */
        var pageName = "p_goodsList"
    }

    object GoodsListPage {
        /**
         * A var with no getter, so the value stays "goodsList" unless reassigned.
         */
        var pageName = "goodsList"
        object Elements {
            val goodsAdd = "goodsAdd"
            val goodsDecrease = "goodsDecrease"
            val add = "add"
            val edit = "edit"
            val putaway = "putaway"
            val soldOut = "soldOut"
            val changeCategories = "changeCategories"
            val changeTag = "changeTag"
            val changePrice = "changePrice"
            val delete = "delete"
            val cost = "cost"
        }
    }

    object GoodsDetailPage {
        val pageName = "goodsDetail"
        object Elements {
            val goodsAdd= "goodsAdd"
            val goodsDecrease= "goodsDecrease"
            val goodsNum= "goodsNum"
            val discount= "discount"
            val price= "price"
            val edit= "edit"
            val putaway= "putaway"
            val soldOut= "soldOut"
            val copy= "copy"
            val delete= "delete"
            val cost= "cost"
        }
    }

    object GoodsAdjustmentPage {
        /**
         * Fixed val. stock and cost reuse keys from AddGoodsPage and EditGoodsPage.
         */
        val pageName = "goodsAdjustment"
        object Elements {
            val stock= "stock"
            val cost= "cost"
        }
    }

    object CostAdjustmentPage {
        val pageName = "costAdjustment"
        object Elements {
            val save= "save"
        }
    }

    object CategoriesSettingPage {
        val pageName = "categoriesSetting"
        object Elements {
            val add="add"
            val edit="edit"
            val delete="delete"
            /**
             * The value is kept exactly as spelled, since any match on it compares strings.
             */
            val addChilden="addChilden"
        }
    }

    object ChooseCategoriesPage {
        val pageName = "chooseCategories"
        object Elements {
            val setting="setting"
        }
    }

    object ChooseAttrPage {
        val pageName = "chooseAttr"
        object Elements {
            val add="add"
            val delete="delete"
        }
    }

    object ChooseOptionPage {
        val pageName = "chooseOption"
        object Elements {
            val edit="edit"
            val delete="delete"
        }
    }

    object ChooseTagPage {
        val pageName = "chooseTag"
        object Elements {
            val add="add"
            val edit="edit"
            val delete="delete"
        }
    }

    object SettingPage {
        val pageName = "setting"
        object Elements {
            val settingAccount="settingAccount"
            val store="store"
            val goods="goods"
            val system="system"
            val storeSetting="storeSetting"
        }
    }

    object GoodsSettingPage {
        val pageName = "goodsSetting"
        /**
         * AuthorizationName is a second label stored next to pageName. Only GoodsSettingPage,
         * SystemListPage, StoreSettingPage and StorePage define it.
         */
        val AuthorizationName = "商品属性"
        object Elements {
            val No="No"
            val attr="attr"
            val unit="unit"
        }
    }

    object SystemListPage {
        val pageName = "systemList"
        val AuthorizationName = "系统设置"
        object Elements {
            /**
             * "arrow" also appears under StoreSettingPage and TemplateListPage, scoped by each
             * page's name.
             */
            val arrow="arrow"
        }
    }

    object StoreSettingPage {
        val pageName = "storeSetting"
        val AuthorizationName = "商城设置"
        object Elements {
            val arrow="arrow"
            /**
             * A plain identifier in Kotlin, so it needs no backticks as a property name.
             */
            val switch="switch"
            val input="input"
        }
    }

    object StorePage {
        val pageName = "store"
        val AuthorizationName = "店铺信息页"
        object Elements {
            val save="save"
        }
    }

    object SettingAccountPage {
        val pageName = "settingAccount"
        object Elements {
            val add="add"
        }
    }

    object PrintServerPage {
        /**
         * Fixed name. Its settingPrint element key equals SettingPrintPage's pageName string.
         */
        val pageName = "printServer"
        object Elements {
            val settingPrint="settingPrint"
        }
    }

    object SettingPrintPage {
        val pageName = "settingPrint"
        object Elements {
            val save= "save"
        }
    }

    object addCloudPrintPage {
        /**
         * Lowercase object names here and below are used as declared. The values themselves are
         * camelCase.
         */
        val pageName = "addCloudPrint"
        object Elements {
            val save= "save"
        }
    }

    object cloudPrintPage {
        val pageName = "cloudPrint"
        object Elements {
            val add= "add"
            val delete= "delete"
        }
    }

    object editTemplatePage {
        val pageName = "editTemplate"
        object Elements {
            val save= "save"
        }
    }

    object addTemplatePage {
        val pageName = "addTemplate"
        object Elements {
            val save= "save"
        }
    }

    object TemplateListPage {
        /**
         * Fixed val. add, delete and arrow share their strings with other pages' elements.
         */
        val pageName = "templateList"
        object Elements {
            val delete= "delete"
            val add= "add"
            val arrow= "arrow"
        }
    }

    object StockPage {
        /**
         * The value "stock_report" differs from the object name.
         */
        val pageName = "stock_report"
        object Elements {
            /**
             * Snake-case key, unlike the camelCase keys elsewhere in this object.
             */
            val full_amount = "full_amount"
        }
    }
    object stockCartPage {
        /**
         * Fixed "stock_cart" with no "p_" variant. Unlike CartPage, the stock cart name never
         * depends on BaseConstant.orderType.
         */
        val pageName = "stock_cart"
        object Elements {
            val cost = "cost"
            /**
             * "selectGoods" also appears under CartPage.Elements, so the page name is needed to
             * tell the two carts' controls apart.
             */
            val selectGoods = "selectGoods"

        }
    }
}
