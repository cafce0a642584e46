/*
 * A View holding three public settings: a color defaulting to blue, minSize defaulting to 0 and
 * corrugationCount defaulting to 1.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

class CircleCorrugationAnimationView @JvmOverloads constructor(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    var color: Int = Color.BLUE
    set(value) {
        field = value
    }
    var minSize = 0
    var corrugationCount: Int = 1
}
