/*
 * Drives a custom on-screen numeric keyboard for an activity in place of the system soft input.
 * Binding or touching an EditText suppresses the system keyboard, makes that field the input
 * target and shows the XKeyboardView; presses handled in onPress then edit the field's text at the
 * cursor, or hide the view and call the confirm or cancel callback. With random order on, the
 * digit keys get shuffled labels and codes before showing. attachScrollView gathers every EditText
 * under a ScrollView and wires focus and touch listeners, and the layout-change callback scrolls
 * the focused field above the keyboard top.
 */
package com.kotlin.base.widgets.keyboard.xkeyboard

import android.app.Activity
import android.content.Context
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.text.Selection
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ScrollView
import com.kotlin.base.R
import java.util.ArrayList
import java.util.LinkedList
import java.util.Random

class XKeyboardHelper(private val activity: Activity) : View.OnFocusChangeListener, View.OnLayoutChangeListener {
    /**
     * Looked up at construction, so the activity's layout must already hold keyboard_view as an
     * XKeyboardView, otherwise the cast throws.
     */
    private var keyboardView: XKeyboardView? = activity.findViewById<View>(R.id.keyboard_view) as XKeyboardView
    private var keyboard: android.inputmethodservice.Keyboard? = null
    /**
     * Field that receives key input; set by bindEditText or by a touch on a collected EditText,
     * and dereferenced without a null check in onPress.
     */
    private var currentEditText: EditText? = null
    private var randomOrder = false
    var onOkClick: OkClickListener? = null
    var onCancelClick: CancelClickListener? = null

    // 弹起键盘后额外向上偏移的距离
    private var scrollOffset = 0

    private var scrollView: ScrollView? = null

    private var pendingScroll: Runnable? = null

    /**
     * Starts true and is only re-read while true, so once the ScrollView reports it cannot scroll
     * further down it stays false for the life of the helper.
     */
    private var canScroll: Boolean = true

    // 获取焦点的 EditText
    private var focusedEditText: EditText? = null

    /**
     * Builds a fresh Keyboard on every bind, so labels shuffled by an earlier call are dropped
     * before the new order is chosen.
     */
    fun bindEditText(editText: EditText, isRandom: Boolean) {
        keyboard = Keyboard(activity, R.xml.keyboard)
        randomOrder = isRandom
        currentEditText = editText
        suppressSoftInput(activity, editText)
        showKeyboard()
    }

    fun setOnCancelClickListener(onCancelClick: CancelClickListener) {
        this.onCancelClick = onCancelClick
    }

    fun setOnOkClickListener(onOkClick: OkClickListener) {
        this.onOkClick = onOkClick
    }

    private fun hideKeyboard() {
        if (keyboardView!!.visibility == View.VISIBLE) {
            keyboardView!!.visibility = View.GONE
        }
    }

    /**
     * The keyboard and view are created lazily only when null, so a shuffle here reshuffles the
     * same Keyboard keys that earlier calls already changed.
     */
    private fun showKeyboard() {
        if (keyboard == null) {
            keyboard = Keyboard(activity, R.xml.keyboard)
        }
        if (keyboardView == null) {
            keyboardView = activity.findViewById<View>(R.id.keyboard_view) as XKeyboardView
        }

        if (randomOrder) {
            randomizeKeyLabels()
        } else {
            keyboardView!!.keyboard = keyboard
        }

        keyboardView!!.isEnabled = true
        keyboardView!!.isPreviewEnabled = false
        keyboardView!!.visibility = View.VISIBLE
        keyboardView!!.setOnKeyboardActionListener(keyActionListener)
        // Registers this helper with the view so its onLayoutChange below can scroll the focused
        // field.
        keyboardView?.mOnLayoutChangeListener = this
    }

    private fun isDigitString(str: String): Boolean {
        // True for any run of consecutive digits in order, such as "5" or "345", not only single
        // characters.
        return "0123456789".contains(str)
    }

    private fun randomizeKeyLabels() {
        val keys = keyboard!!.keys
        val numericKeys = mutableListOf<android.inputmethodservice.Keyboard.Key>()

        for (i in keys.indices) {
            val label = keys[i].label
            if (label != null && isDigitString(label.toString())) {
                numericKeys.add(keys[i])
            }
        }

        val numericCount = numericKeys.size

        // Draws entries out of the linked list without replacement, giving a random permutation:
        // with 10 digit keys, step 0 picks from 10 entries, step 1 from the 9 left, and so on down
        // to 1.
        val sourceKeys = mutableListOf<KeyEntry>()
        val copySourceKeys = LinkedList<KeyEntry>()
        for (i in 0 until numericCount) {
            // Codes are '0' + i, so with exactly ten digit keys they cover '0'..'9'; more keys
            // would yield non-digit codes such as ':' for 10.
            val digit = '0' + i
            copySourceKeys.add(KeyEntry(digit.code, "$i"))
        }
        val random = Random()
        for (i in 0 until numericCount) {
            val randomIndex = random.nextInt(numericCount - i)
            sourceKeys.add(KeyEntry(copySourceKeys[randomIndex].code, copySourceKeys[randomIndex].label))
            copySourceKeys.removeAt(randomIndex)
        }

        val targetKeys = numericKeys
        for (i in targetKeys.indices) {
            targetKeys[i].label = sourceKeys[i].label
            // Both label and primary code are rewritten, so the displayed digit and the character
            // inserted by onPress stay in step.
            targetKeys[i].codes[0] = sourceKeys[i].code!!
        }

        keyboardView!!.keyboard = keyboard
    }

    private val keyActionListener = object : KeyboardView.OnKeyboardActionListener {
        override fun onKey(primaryCode: Int, keyCodes: IntArray) {
            primaryCode.toString()
        }

        // All editing happens on press rather than in onKey; the cursor position is read from
        // selectionStart only.
        override fun onPress(primaryCode: Int) {
            primaryCode.toString()
            val editable = currentEditText!!.text
            val start = currentEditText!!.selectionStart
            when (primaryCode) {
                Keyboard.KEYCODE_DELETE -> {
                    if (editable != null && editable.isNotEmpty()) {
                        if (start > 0) {
                            // Removes the one character before the cursor; at position 0 nothing
                            // is deleted.
                            editable.delete(start - 1, start)
                        }
                    }
                }
                Keyboard.KEYCODE_CANCEL -> {
                    hideKeyboard()
                    onCancelClick?.onCancel()
                }
                else -> {
                    // Code -4 is treated as confirm: the keyboard hides first, then onConfirm
                    // runs.
                    if (primaryCode == -4) {
                        hideKeyboard()
                        onOkClick?.onConfirm()
                    } else {
                        "${primaryCode}1"
                        "${primaryCode.toChar()}2"
                        // Inserts the key's code as a character at selectionStart; any selected
                        // range after it is left in place.
                        editable!!.insert(start, primaryCode.toChar().toString())
                    }
                }
            }
        }

        override fun onRelease(primaryCode: Int) {
            primaryCode.toString()
        }

        override fun swipeLeft() {
        }

        override fun swipeUp() {
        }

        override fun swipeRight() {
        }

        override fun swipeDown() {
        }

        override fun onText(text: CharSequence) {
            text.toString()
        }
    }


    /////////////////////////////////////////////////////////////////////////////

    protected fun attachScrollView(scrollView: ScrollView, offset: Int = 0) {
        // editTexts must be assigned before collecting, because collectEditTexts adds through a
        // null-safe call and would gather nothing into a null list.
        this.scrollView = scrollView
        editTexts = ArrayList()
        collectEditTexts(this, scrollView)
        setupFocusListeners(this)
        scrollOffset = offset
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus && v is EditText) {
            focusedEditText = v
        }
    }

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {

        val screenHeight = activity.windowManager?.defaultDisplay?.height!!

        // 获取键盘高度
        keyboardView?.measure(0, 0)
        val keyboardHeight = keyboardView?.measuredHeight!!

        if (scrollView != null && canScroll) {
            canScroll = scrollView!!.canScrollVertically(1)
        }

        // Acts only when the view's top has moved down from a previously laid-out, non-zero
        // position.
        if (oldTop != 0 && oldTop != 0 && top > oldTop) {
            val focus = focusedEditText
            if (focus != null) {
                val location = IntArray(2)
                focus.getLocationOnScreen(location)
                val yInParent = location[1] + focus.height
                val parentLocation = IntArray(2)
                (keyboardView?.parent as? View)?.getLocationOnScreen(parentLocation)
                // top is relative to the parent, so adding the parent's screen y gives the
                // keyboard top in screen coordinates, comparable with the field bottom above.
                val keyboardTop = top + parentLocation[1]
                // 从焦点控件底部计算滚动距离
                if (yInParent > keyboardTop) {
                    scrollView?.let { sv ->
                        if (canScroll) {
                            pendingScroll = Runnable {
                                scrollAboveKeyboard(this, yInParent, keyboardTop)
                            }
                            // While the ScrollView can still scroll down, the scroll waits 100 ms;
                            // otherwise it is applied at once.
                            sv.postDelayed(pendingScroll, 100)
                        } else {
                            sv.scrollBy(0, yInParent - keyboardTop + scrollOffset)
                        }
                    }

                }
            }
        }
    }

    /**
     * Called after the keyboard hides for key code -4.
     */
    interface OkClickListener {
        fun onConfirm()
    }


    /**
     * Called after the keyboard hides for the cancel key.
     */
    interface CancelClickListener {
        fun onCancel()
    }


    companion object {
        /**
         * Reflectively turns off soft input on focus, then hides any shown system keyboard;
         * exceptions from the reflective call are only printed, so the hide step still runs.
         */
        fun suppressSoftInput(context: Context, editText: EditText) {
            try {
                val method = EditText::class.java.getMethod("setShowSoftInputOnFocus", Boolean::class.javaPrimitiveType!!)
                method.isAccessible = true
                method.invoke(editText, false)
            } catch (e: SecurityException) {
                e.printStackTrace()
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editText.windowToken, 0)
        }

        // ---------- 递归收集所有 EditText ----------
        private fun collectEditTexts(helper: XKeyboardHelper, view: View) {
            // Walks groups depth-first, so every EditText nested under the given view is added in
            // layout order.
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    collectEditTexts(helper, view.getChildAt(i))
                }
            } else if (view is EditText) {
                helper.editTexts?.add(view)
            }
        }

        // ---------- EditText 触摸监听 ----------
        private fun onEditTextTouch(editText: EditText, helper: XKeyboardHelper, view: View, event: MotionEvent): Boolean {
            // Returns true for every event, so the EditText's own touch handling never runs; that
            // is why focus and a cursor at the end of the text are set by hand on ACTION_UP.
            if (event.action == MotionEvent.ACTION_UP) {
                editText.requestFocus()
                Selection.setSelection(editText.text, editText.text.length)
                suppressSoftInput(helper.activity, editText)
                helper.currentEditText = editText
                helper.showKeyboard()
            }
            return true
        }

        // ---------- 为所有 EditText 添加监听 ----------
        private fun setupFocusListeners(helper: XKeyboardHelper) {
            // Does nothing until attachScrollView has filled editTexts.
            helper.editTexts?.forEach { editText ->
                editText.onFocusChangeListener = helper
                attachTouchListener(helper, editText)
            }
        }

        private fun attachTouchListener(helper: XKeyboardHelper, editText: EditText) {
            editText.setOnTouchListener { view, event -> onEditTextTouch(editText, helper, view, event) }
        }

        // ---------- 滚动到合适位置 ----------
        private fun scrollAboveKeyboard(helper: XKeyboardHelper, yInParent: Int, keyboardTop: Int) {
            // Same formula as the immediate scroll in onLayoutChange, run after the delay with the
            // values captured then.
            val scrollAmount = yInParent - keyboardTop + helper.scrollOffset
            helper.scrollView!!.scrollBy(0, scrollAmount)
        }
    }

    /**
     * Null until attachScrollView replaces it with a new list of the EditTexts found under the
     * ScrollView.
     */
    var editTexts: MutableList<EditText>? = null
}
