/*
 * Shows an editable text field with an image beside it as the left part of a common item view, and
 * keeps that field in step with an InputEditItemBean. parseAttrs reads the hint, enabled state,
 * image, length limit and multi-line flag from XML, and getLeftView inflates the layout and hands
 * the values to setupViews. updateItemView binds a bean, whose text and enabled state onBindItem
 * only stores, then updateEditText pushes them into the field. initBaseItemBean packs the view's
 * fields back into a bean.
 */
package com.kotlin.base.widgets.itemview

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.kotlin.base.R
import com.kotlin.base.data.protocol.itembean.InputEditItemBean
import com.kotlin.base.widgets.ItemEditText
import org.jetbrains.anko.backgroundDrawable

class InputEditItemView @JvmOverloads constructor(
    mContext: Context, attrs: AttributeSet, defStyleAttr: Int = 0
) : BaseCommonItemView<InputEditItemBean>(mContext, attrs, defStyleAttr) {

    var mHintText: CharSequence? = null
    private var rightDrawable: Drawable? = null
    var rightImageView: ImageView? = null
    private var editText: ItemEditText? = null
    var canInput: Boolean? = false
    var inputText: CharSequence? = null
    private var maxLength: Int? = null
    var mActionDoneOnClickListener: View.OnClickListener? = null
    private var multiLine: Boolean = false
    var mInputEditItemBean: InputEditItemBean? = null

    var textMultiLine: Boolean
        get() = multiLine
        set(value) {
            multiLine = value
            // While editText is null both safe calls below do nothing. Otherwise, for a type of
            // TYPE_CLASS_TEXT (1), setting the flag gives 0x20001, and clearing masks off only
            // that bit, keeping the other bits.
            val inputType = editText?.getInputType() ?: 0
            if (multiLine) {
                editText?.setInputType(inputType or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
            } else {
                editText?.setInputType(inputType and (InputType.TYPE_TEXT_FLAG_MULTI_LINE.inv()))
            }
        }

    var edtInput: ItemEditText?
        get() = editText
        set(value) {
            editText = value
        }

    val rightImage: ImageView?
        get() = rightImageView

    private fun setupViews() {
        mHintText?.let {
            editText?.setHint(it);
        }
        rightDrawable?.let { rightImageView?.backgroundDrawable = it }
        // -1 is the value parseAttrs stores when no length attribute is given, so no filter is set
        // then; setFilters replaces any filters the field already had.
        if (maxLength != -1) {
            editText?.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength!!)));
        }

        // The "next" IME action notifies the listener and closes the keyboard
        editText?.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                // The listener receives this item view, not the EditText, and the keyboard is
                // hidden only when a listener is set; the action is consumed either way.
                mActionDoneOnClickListener?.let {
                    mActionDoneOnClickListener!!.onClick(this@InputEditItemView)
                    hideSoftInput(editText, context)
                }
                return@OnEditorActionListener true
            }
            return@OnEditorActionListener false
        })

        // Applies the multi-line flag again, because the textMultiLine setter changes nothing if
        // it ran before editText was found.
        if (editText != null) {
            val inputType: Int = editText?.getInputType() ?: 0
            if (multiLine) {
                editText?.setInputType(inputType or InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            }
        }
    }

    fun getEditText(): ItemEditText? {
        return editText;
    }

    fun getEditTextValue(): String? {
        return editText?.getText()?.toString();
    }

    private fun updateEditText() {
        // A null canInput, as after binding a null bean, leaves the enabled state unchanged.
        if (canInput != null) {
            editText?.setEnabled(canInput!!)
        }
        // Null or empty text clears the field; an empty but non-null value also reaches the let
        // below and is set again as empty text.
        if (inputText == null || inputText.isNullOrEmpty()) {
            editText?.setText("")
        }
        inputText?.let {
            editText?.setText(it.toString())
        }
    }

    /**
     * Returns silently when either argument is null; otherwise hides the keyboard for the window
     * that holds the field.
     */
    fun hideSoftInput(editText: EditText?, context: Context?) {
        if (editText == null || context == null) {
            return
        }
        val imm: InputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0)
    }

    /**
     * Stores only the bean and copies its text and enabled state; a null bean sets both to null,
     * and the EditText is untouched until updateEditText runs.
     */
    override fun onBindItem(baseItemBean: InputEditItemBean?) {
        mInputEditItemBean = baseItemBean
        this.inputText = mInputEditItemBean?.inputText
        canInput = mInputEditItemBean?.canInput
    }


    override fun updateItemView(baseItemBean: InputEditItemBean?): BaseCommonItemView<InputEditItemBean> {
        bindItemBean(baseItemBean)
        // Runs after bindItemBean so the field shows the values just stored.
        updateEditText()
        return this
    }

    override fun parseAttrs(attrs: AttributeSet?) {
        val mTypedArray = context.obtainStyledAttributes(
            attrs, R.styleable.InputEditItemView
        )
        mHintText = mTypedArray.getText(R.styleable.InputEditItemView_hintContext)
        canInput = mTypedArray.getBoolean(R.styleable.InputEditItemView_canInput, false)
        rightDrawable = mTypedArray.getDrawable(R.styleable.InputEditItemView_rightImage)
        maxLength = mTypedArray.getInteger(R.styleable.InputEditItemView_textmaxlengh, -1)
        textMultiLine = mTypedArray.getBoolean(R.styleable.InputEditItemView_multiLine, false)
        mTypedArray.recycle()
    }

    override fun getLeftView(): View? {
        val mLeftView = View.inflate(context, R.layout.layout_common_input_edit_view_left, null)
        rightImageView = mLeftView.findViewById<ImageView>(R.id.dragerImage)
        editText = mLeftView.findViewById<ItemEditText>(R.id.inputEdit)
        setupViews()
        return mLeftView
    }


    override fun getRightView(): View? {
        return null
    }

    override fun initBaseItemBean(newBean: Boolean): InputEditItemBean? {
        // The stored bean is replaced only when none exists or newBean is true; otherwise it is
        // updated in place. inputText is the last bound value, not typed text, which only
        // getEditTextValue reads.
        if (mInputEditItemBean == null || newBean) {
            mInputEditItemBean = InputEditItemBean(
                getTag(),
                groupId,
                showBottomLine = showBottomLine, canInput = canInput, inputText = inputText as String?
            )
        } else {
            mInputEditItemBean?.curerntTag = getTag()
            mInputEditItemBean?.groupId = groupId
            mInputEditItemBean?.inputText = inputText as String?
            mInputEditItemBean?.canInput = canInput
            mInputEditItemBean?.showBottomLine = showBottomLine
        }
        return mInputEditItemBean!!
    }
}
