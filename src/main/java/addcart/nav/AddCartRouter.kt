/*
 * Builds the add-to-cart screen that fits the current order type. It looks up an ARouter path from
 * the global BaseConstant.orderType and returns the result as AddCartView, so callers use one
 * interface whatever screen was made.
 */
package addcart.nav

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.order.OrderType

object AddCartRouter {
    // Picks the add-to-cart fragment that matches the current order type
    fun resolveView(context: Activity): AddCartView {
        val view: AddCartView = when {
            BaseConstant.orderType == OrderType.sales.key -> {
                // Each route must yield an object implementing AddCartView, or this cast throws at
                // runtime.
                ARouter.getInstance()
                    .build("/orderCenter/fragment/add_cart_new")
                    .navigation(context) as AddCartView
            }
            // Purchase orders resolve to the same path as sales orders.
            BaseConstant.orderType == OrderType.purchase.key -> {
                ARouter.getInstance()
                    .build("/orderCenter/fragment/add_cart_new")
                    .navigation(context) as AddCartView
            }
            BaseConstant.orderType == OrderType.stock.key -> {
                ARouter.getInstance()
                    .build("/stock/fragment/add_cart")
                    .navigation(context) as AddCartView
            }
            else -> {
                // Any order type not matched above falls back to this path.
                ARouter.getInstance()
                    .build("/purchase/orderCenter/fragment/add_cart")
                    .navigation(context) as AddCartView
            }
        }
        return view
    }
}
