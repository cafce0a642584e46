/*
 * Validates a discount input, accepting it when its parsed number is zero or more.
 */
package com.kotlin.ordercenter.ui.cart.addcart

import android.text.Editable
import com.kotlin.business.utils.parseDoubleOrZero

internal object DiscountValidator : (String?, String?, Editable?) -> Boolean {
    override fun invoke(
        text: String?,
        input: String?,
        editable: Editable?
    ): Boolean {
        // A null input leaves v null, so validation fails; text and editable are not used.
        val v = input?.parseDoubleOrZero()
        return v != null && v >= 0
    }
}
