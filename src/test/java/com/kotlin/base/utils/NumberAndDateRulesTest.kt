/*
 * Pins number and date rules. Prices round half-up to a fixed count of decimals, without exponent
 * notation. Digit counts cover the integer part. A string counts as numeric only in plain form. A
 * pair of timestamps becomes a date-range text.
 */
package com.kotlin.base.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class NumberAndDateRulesTest {

    @Test
    fun pricesRoundHalfUpToTheConfiguredDecimals() {
        // -1.125 rounds away from zero to -1.13, and 10.5 is padded with zeros to 4 decimals.
        assertEquals("-1.13", NumberUtils.formatStringWithPrecision("-1.125", 2))
        assertEquals("10.5000", NumberUtils.formatStringWithPrecision("10.5", 4))
        // No scientific notation for large amounts
        assertEquals("10000000000.00", NumberUtils.formatStringWithPrecision("1E10", 2))
        // Trailing letters make the whole input invalid, giving null rather than a partial number.
        assertNull(NumberUtils.formatStringWithPrecision("12abc", 2))
    }

    @Test
    fun amountLimitDigitsCountTheIntegerPart() {
        // AmountLimitManager derives 10 price decimals from 10000000000 and 8 from 100000000
        assertEquals(11, NumberUtils.getDigitCount(10000000000))
        assertEquals(9, NumberUtils.getDigitCount(100000000))
        // The sign is not counted: -250 has 3 digits.
        assertEquals(3, NumberUtils.getDigitCount(-250))
    }

    @Test
    fun onlyPlainNumbersAreNumeric() {
        assertTrue(StringValidator.isNumeric("-12.50"))
        // A trailing dot passes but a leading one does not. Grouping commas and the word null are
        // both rejected.
        assertTrue(StringValidator.isNumeric("3."))
        assertFalse(StringValidator.isNumeric(".5"))
        assertFalse(StringValidator.isNumeric("1,000"))
        assertFalse(StringValidator.isNumeric("null"))
        assertFalse(StringValidator.isNumeric(null))
    }

    @Test
    fun dateRangeShowsDayPartsAndCollapsesOneDay() {
        assertEquals("2023-01-01至2023-01-31",
            DateRangeFormatter.formatRange("2023-01-01 00:00:00", "2023-01-31 23:59:59"))
        // The same day at both ends collapses to one date. The time part is dropped in every case,
        // and plain dates without a time are accepted as well.
        assertEquals("2023-03-05", DateRangeFormatter.formatRange("2023-03-05 00:00:00", "2023-03-05 23:59:59"))
        assertEquals("2023-03-05至2023-03-06", DateRangeFormatter.formatRange("2023-03-05", "2023-03-06"))
    }
}
