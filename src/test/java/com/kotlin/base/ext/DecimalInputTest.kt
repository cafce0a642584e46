/*
 * Tests the price input extensions on a real EditText under Robolectric. setPriceInput installs a
 * DecimalTextWatcher that limits integer digits and decimal places, and calls the
 * OverRangeListener when the integer part is cut. removeDecimalWatcher lifts the limits. The
 * formatting helpers round half up, and they fall back to "0" or 0.0 on bad or null input.
 */
package com.kotlin.base.ext

import android.app.Application
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import com.kotlin.base.widgets.DecimalTextWatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DecimalInputTest {

    /**
     * The listener defaults to null, so a cut integer part then goes unreported.
     */
    private fun priceEdit(integerDigits: Int, decimals: Int, listener: DecimalTextWatcher.OverRangeListener? = null) =
        EditText(RuntimeEnvironment.getApplication()).apply {
            setPriceInput(integerDigits = integerDigits, priceDecimal = decimals, overRangeListener = listener)
        }

    @Test
    fun extraDecimalsAreCutAndLongIntegerPartsTruncated() {
        var overRange = false
        val listener = object : DecimalTextWatcher.OverRangeListener {
            override fun onOverRange() { overRange = true }
        }
        val edit = priceEdit(3, 2, listener)
        edit.setText("1.234")
        // Only the third decimal goes. The integer part fits in 3 digits, so the listener stays
        // silent.
        assertEquals("1.23", edit.text.toString())
        assertFalse(overRange)
        // once a decimal was entered, input is capped at 6 characters ("1234.5"), then the integer part at 3
        edit.setText("1234.567")
        assertEquals("123.5", edit.text.toString())

        val fresh = priceEdit(3, 2, listener)
        fresh.setText("12345.6")
        // Five integer digits are cut to three and the decimal digit is kept, which fires the
        // listener.
        assertEquals("123.6", fresh.text.toString())
        assertTrue(overRange)
    }

    @Test
    fun removedWatcherNoLongerLimits() {
        val edit = priceEdit(8, 0)
        edit.setText("12.5")
        // With 0 decimals allowed, the point and everything after it are dropped.
        assertEquals("12", edit.text.toString())
        edit.removeDecimalWatcher()
        edit.setText("12.5")
        assertEquals("12.5", edit.text.toString())
    }

    @Test
    fun formattingRoundsHalfUpAndFallsBackToZero() {
        // Half up at two places: 2.675 becomes 2.68, and trailing zeros are dropped, so "3.000"
        // shows as "3".
        assertEquals("2.68", "2.675".formatPrice(2))
        assertEquals("3", "3.000".formatDecimal(2))
        assertEquals("0", "abc".formatDecimal())
        assertEquals("0", null.formatDecimal())
        // A delta of 0.0 demands an exact double match.
        assertEquals(2.68, 2.675.roundDouble(), 0.0)
        assertEquals(0.0, (null as Double?).roundDouble(), 0.0)
    }
}
