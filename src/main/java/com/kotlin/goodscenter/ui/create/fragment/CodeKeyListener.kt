/*
 * Limits typed input to exactly the characters in the given string, via DigitsKeyListener.
 */
package com.kotlin.goodscenter.ui.create.fragment

import android.text.method.DigitsKeyListener

class CodeKeyListener(private val chars: String) : DigitsKeyListener() {
    override fun getAcceptedChars(): CharArray {
        return chars.toCharArray()
    }

}
