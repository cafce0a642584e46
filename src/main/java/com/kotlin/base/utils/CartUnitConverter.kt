/*
 * Turns a cart quantity, given in one of a product's units, into text that breaks it down across
 * that product's units from largest to smallest. First it multiplies the quantity by the chosen
 * unit's conversion number to get a base-unit total. Then it walks the units in descending order,
 * appending whole counts and subtracting what each one covers. The base unit, with conversion
 * number 1, takes any remainder, including a fraction.
 */
package com.kotlin.base.utils

import com.kotlin.base.data.protocol.goods.detail.GoodsUnitBean
import com.kotlin.base.ext.divideDoubles
import com.kotlin.base.ext.doubleToPlainString
import com.kotlin.base.ext.multiplyStrings
import com.kotlin.base.ext.subtractDoubles

object CartUnitConverter {

    fun formatCartUnits(cartUnitId: Long, cartUnitNumber: String, goodsUnits: List<GoodsUnitBean>): String {
        // An unknown unit id gives empty text, because there is no conversion number to scale by.
        val unit = goodsUnits.firstOrNull { it.unitId == cartUnitId } ?: return ""

        val cartUnitNumberValue = cartUnitNumber.multiplyStrings(unit.conversionNumber.toString()) ?: 0.0
        var integerPart = cartUnitNumberValue

        // Largest units first, so the remaining quantity is broken down step by step
        val unitsWithConversion = goodsUnits.filter { (it.conversionNumber ?: 0.0) >= 1 }
            .sortedByDescending { it.conversionNumber }

        val resultBuilder = StringBuilder()

        for (unit1 in unitsWithConversion) {
            // If nothing remains for the base unit, the loop stops here. A zero quantity
            // therefore yields empty text.
            if (unit1.conversionNumber == 1.0 && integerPart == 0.0) {
                break
            }

            // Example with box 12 and piece 1: "2.5" boxes gives 30 base units, and 30 / 12 = 2.5
            // appends "2" plus the box name, leaving 6 for the piece step.
            val conversionValue = integerPart.divideDoubles(unit1.conversionNumber.toString()) ?: 0.0

            // The base unit appends the whole remainder in plain form, including any fraction, and
            // ends the breakdown.
            if (unit1.conversionNumber == 1.0) {
                resultBuilder.append(conversionValue.doubleToPlainString()).append(unit1.unitName)
                break
            }

            // Units worth more than the remainder are skipped, so they add no zero counts.
            if (conversionValue >= 1.0) {
                val integerValue = conversionValue.toInt()
                resultBuilder.append("$integerValue${unit1.unitName}")
                val productValue =
                    integerValue.toString().multiplyStrings(unit1.conversionNumber.toString())
                integerPart = integerPart.subtractDoubles(productValue) ?: 0.0
            }

            if (integerPart == 0.0) {
                break
            }
        }

        return resultBuilder.toString()
    }
}
