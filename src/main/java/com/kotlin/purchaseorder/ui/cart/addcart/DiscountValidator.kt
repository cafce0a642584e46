package com.kotlin.purchaseorder.ui.cart.addcart

import android.text.Editable
import com.kotlin.business.utils.parseDoubleOrZero

/**
 * Accepts the discount input only when the new text parses to a non-negative number.
 */
object DiscountValidator : Function3<String?, String?, Editable?, Boolean> {

    /**
     * Only s1 is checked; s and editable never affect the result.
     */
    override fun invoke(s: String?, s1: String?, editable: Editable?): Boolean {
        val d1 = if (s1 == null) null else s1.parseDoubleOrZero()
        return d1 != null && d1 >= 0.0
    }
}
