/*
 * Builds a form row whose left side shows a title, optional subtitle, optional icon and a required
 * marker, and whose right side is either a switch or an editable text field, chosen once by the
 * isShowSwitchButton attribute. parseAttrs fills the private fields from XML. getLeftView and
 * getRightView inflate the two halves and cache their child views, and getRightView reads those
 * fields, so it must run after parseAttrs. Until the halves are inflated, setters only store
 * values, because the view lookups are null. The row's state goes out through a
 * CommonTextItemBean, which is cached and refreshed by initBaseItemBean.
 */
package com.kotlin.base.widgets.itemview

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.R
import com.kotlin.base.data.protocol.itembean.CommonTextItemBean
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.widgets.ItemEditText
import com.suke.widget.SwitchButton
import org.jetbrains.anko.image

/**
 * 通用 Text itemview
 */
open class CommonTextItemView @JvmOverloads constructor(
    mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    BaseCommonItemView<CommonTextItemBean>(mContext, attrs, defStyleAttr) {
    /**
     * 右输入值
     */
    private var mValueTv: ItemEditText? = null

    /**
     * switch 按钮
     */
    private var mSwitchButton: SwitchButton? = null

    /**
     * 最大输入长度
     */
    private var rightMaxLength = 50

    /**
     * Filled from the rightminleng attribute, defaulting to -1.
     */
    private var rightMinLength: Int? = null


    /**
     * 是否显示右侧更多
     */
    private var showMore: Boolean = false

    /**
     * Drives the visibility of the "more" text label in text mode only.
     */
    private var showMoreText: Boolean = false

    /**
     * 左标题
     */
    private var leftTitleText: CharSequence? = null

    /**
     * 副标题
     */
    private var subTitleText: CharSequence? = null

    /**
     * Hint for the right field, read from the rightValueText attribute (not the content
     * attribute).
     */
    private var rightHintText: CharSequence? = null

    /**
     * Assigning this pushes the text into the field at once if the field exists, otherwise only
     * stores it. The JvmName keeps the setter from clashing with the JVM signature of
     * setRightText(CharSequence?).
     */
    var rightText: CharSequence? = null
        @JvmName("putRightText") set(value) { field = value; setRightText() }


    /**
     * Used as the hint color, not the text color. parseAttrs always assigns it, falling back to
     * the theme color.
     */
    private var rightValueTextColor: Int? = null

    /**
     * 右侧切换按钮提示语
     */
    private var switchButtonTip: CharSequence? = null

    /**
     * switch切换监听
     */
    private var onCheckedChangeListener: SwitchButton.OnCheckedChangeListener? = null

    /**
     * 左侧布局根view
     */
    var leftRootView: View? = null

    /**
     * 是否必填
     */
    private var mustInput: Boolean = false

    /**
     * 是否使用安全键盘
     */
    private var useSecurityKeyboard: Boolean = false

    /**
     * 右侧输入框是否可编辑
     */
    private var rightValueEditEnable: Boolean = true

    /**
     * 文本内容过长自动使用省略号
     */
    private var rightValueEditEllipsize: Boolean = false


    /**
     * 右侧输入值文本内容显示多行
     */
    private var rightValueEditMultipleLine: Boolean = false


    /**
     * 是否选择多选框
     */
    var isSelect: Boolean = false

    /**
     * 是否显示switch 多选框
     */
    private var showSwitchButton: Boolean = false

    /**
     * Cached bean, returned and mutated by initBaseItemBean and replaced by onBindItem or
     * setMCommonTextItemBean.
     */
    private var mCommonTextItemBean: CommonTextItemBean? = null

    /**
     * 右侧更多
     */
    private var moreImage: ImageView? = null

    /**
     * 更多文本
     */
    private var moreText: TextView? = null


    /**
     * 左侧标签
     */
    private var labelTv: TextView? = null

    /**
     * 左侧副标签
     */
    private var subLabelTv: TextView? = null

    /**
     * 是否必填标签
     */
    private var tipTv: TextView? = null

    /**
     * 左侧图片
     *
     */
    private var leftImage: ImageView? = null

    private var moreIcon: Drawable? = null

    private var leftIcon: Drawable? = null

    /**
     * Attribute code for the field's keyboard: 1 and 2 give decimal numbers, 3 whole numbers, and
     * -1 (absent) leaves it unchanged.
     */
    private var inputType: Int? = null

    /**
     * 初始化 ItemBean
     */
    override fun initBaseItemBean(newBean: Boolean): CommonTextItemBean? {
        // Reuses the cached bean unless a new one is asked for, copying the view's current tag,
        // group, error and bottom-line state into it. Otherwise it builds a fresh bean, with the
        // switch state taken from isSwitchButtonOpen.
        return if (mCommonTextItemBean != null && !newBean) {
            mCommonTextItemBean?.apply {
                curerntTag = this@CommonTextItemView.getTag()
                groupId = this@CommonTextItemView.groupId
                errorTipVulue = this@CommonTextItemView.errorTipVulue as String?
                showErrorTip = this@CommonTextItemView.showErrorTip
                showBottomLine = this@CommonTextItemView.showBottomLine
            }
            mCommonTextItemBean!!
        } else {
            mCommonTextItemBean = CommonTextItemBean(
                getTag(),
                groupId,
                isSwitchButtonOpen(),
                showBottomLine,
                errorTipVulue as String?,
                showErrorTip
            )
            mCommonTextItemBean!!
        }
    }

    /**
     * Reports the switch widget's checked state when the row is in switch mode and the switch was
     * found, otherwise the stored isSelect flag.
     */
    fun isSwitchButtonOpen(): Boolean {
        return if (showSwitchButton && mSwitchButton != null) {
            mSwitchButton?.isChecked!!
        } else isSelect
    }

    fun getRightEditView(): ItemEditText? {
        return mValueTv
    }

    /** The right-hand field, its text and the switch under the property names the screens use. */
    val rightEditView: ItemEditText? @JvmName("rightEditView") get() = mValueTv

    /**
     * Reads the live field text, so it is null before getRightView has run.
     */
    val rightValueText: String? @JvmName("rightValueText") get() = getRightValueText()

    val isSwitchChecked: Boolean get() = isSwitchButtonOpen()

    fun getTextMore(): TextView? {
        return moreText
    }

    /**
     * 更多文本点击事件
     */
    fun setMoreClickListener(show: Boolean, method: () -> Unit) {
        // The click listener is only attached when show is true. Hiding the label later does not
        // remove a listener set earlier.
        getTextMore()?.setVisibleOrGone(show)
        if (show) {
            getTextMore()?.setOnClickListener { method.invoke() }
        }
    }

    override fun updateItemView(data: CommonTextItemBean?): BaseCommonItemView<CommonTextItemBean> {
        // Order matters. bindItemBean runs first, then the stored right text is pushed into the
        // field, then the left label, subtitle, icon and required marker are refreshed.
        bindItemBean(data)
        // Does nothing when rightText is null, so text typed by the user stays in the field.
        setRightText()
        refresh()
        return this
    }

    /**
     *  设置右侧输入值
     */
    private fun setRightText() {
        rightText?.let {
            getMValueTv()?.setText(it)
        }
    }

    private fun refresh() {
        // The required marker is shown only when isMustInput was set, and the left image is hidden
        // when no icon was given.
        tipTv?.visibility = if (mustInput) View.VISIBLE else View.GONE
        leftImage?.visibility = if (leftIcon == null) View.GONE else View.VISIBLE
        setLeftLabText()
        setSubTitleText()
        leftIcon?.let {
            getImage_left()?.image = it
        }
    }

    override fun parseAttrs(attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.CommonTextItemView)
        leftTitleText = array.getText(R.styleable.CommonTextItemView_leftTitleText)
        subTitleText = array.getText(R.styleable.CommonTextItemView_subTitleText)
        rightHintText = array.getText(R.styleable.CommonTextItemView_rightValueText)
        rightText = array.getText(R.styleable.CommonTextItemView_rightValueContentText)
        switchButtonTip = array.getText(R.styleable.CommonTextItemView_switchButtonTip)
        showMore = array.getBoolean(R.styleable.CommonTextItemView_isShowMore, false)
        showMoreText = array.getBoolean(R.styleable.CommonTextItemView_isShowMoreText, false)
        mustInput = array.getBoolean(R.styleable.CommonTextItemView_isMustInput, false)
        useSecurityKeyboard = array.getBoolean(R.styleable.CommonTextItemView_useSecurityKeyboard, false)
        // -1 means no length filter is installed in getRightView.
        rightMaxLength = array.getInteger(R.styleable.CommonTextItemView_rightmaxlengh, -1)
        rightMinLength = array.getInteger(R.styleable.CommonTextItemView_rightminleng, -1)
        rightValueEditEnable = array.getBoolean(R.styleable.CommonTextItemView_rightValueEditEnable, true)
        rightValueEditEllipsize = array.getBoolean(R.styleable.CommonTextItemView_rightValueEditEllipsize, false)
        rightValueEditMultipleLine =
            array.getBoolean(R.styleable.CommonTextItemView_rightValueEditMultipleLine, false)
        showSwitchButton = array.getBoolean(R.styleable.CommonTextItemView_isShowSwitchButton, false)
        moreIcon = array.getDrawable(R.styleable.CommonTextItemView_moreIconRes)
        leftIcon = array.getDrawable(R.styleable.CommonTextItemView_leftIconRes)
        rightValueTextColor = array.getColor(
            R.styleable.CommonTextItemView_rightValueTextColor, resources.getColor(R.color.theme_color_text_vice_99)
        )
        // getInt returns -1 when absent, which matches no branch of the input-type switch.
        inputType = array.getInt(R.styleable.CommonTextItemView_inputType, -1)
        // The typed array must be recycled after the last read, so every attribute read has to
        // come before this line.
        array.recycle()

    }

    override fun getLeftView(): View? {
        // Inflates the left half and caches its children. refresh and the title setters are no-ops
        // until this has run.
        leftRootView = View.inflate(context, R.layout.layout_common_item_view_left_text, null)
        labelTv = leftRootView?.findViewById(R.id.tv_name)
        subLabelTv = leftRootView?.findViewById(R.id.sub_tv_name)
        tipTv = leftRootView?.findViewById(R.id.tv_tip_must)
        leftImage = leftRootView?.findViewById(R.id.image_left)
        return leftRootView
    }

    override fun getRightView(): View? {
        val view = View.inflate(context, R.layout.layout_common_item_view_right_text, null)
        mValueTv = view.findViewById(R.id.tv_value)
        moreImage = view.findViewById(R.id.image_more)
        moreText = view.findViewById(R.id.text_more)
        mSwitchButton = view.findViewById(R.id.switch_button)
        val switchLayout = view.findViewById<RelativeLayout>(R.id.layout_switch_button)
        val tipView = view.findViewById<View>(R.id.tv_switch_tip)
        val layoutText = view.findViewById<RelativeLayout>(R.id.rel_layout_text)
        // Switch mode hides the text layout and forwards checked changes: isSelect is updated
        // first, then the external listener is called. Text mode shows the field, the "more" icon
        // and text, and the hint.
        if (showSwitchButton) {
            //显示为switch
            switchLayout.setVisibleOrGone(true)
            mSwitchButton?.setVisibleOrGone(true)
            layoutText.setVisibleOrGone(false)
            mSwitchButton?.setOnCheckedChangeListener { button, isChecked ->
                isSelect = isChecked
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener!!.onCheckedChanged(button, isChecked)
                }
            }
            val switchButtonTip1 = switchButtonTip
            tipView.setVisibleOrGone(true)
            (tipView as TextView).text = switchButtonTip1

        } else {

            switchLayout.setVisibleOrGone(false)
            //显示为输入框
            layoutText.setVisibleOrGone(true)
            moreImage?.setVisibleOrGone(showMore)
            moreText?.setVisibleOrGone(showMoreText)
            // The field is editable only when no "more" arrow is shown and editing is allowed. For
            // example, isShowMore=true disables it even if rightValueEditEnable is true.
            mValueTv?.isEnabled = !showMore && rightValueEditEnable
            //根据是否安全键盘，更换编辑
            mValueTv?.useSecurityKeyboard = useSecurityKeyboard
            setRightHintText()
            rightValueTextColor?.let { getMValueTv()?.setHintTextColor(it) }

            moreIcon?.let {
                getMImageMore()?.visibility = View.VISIBLE
                getMImageMore()?.setBackgroundDrawable(it)
            }
        }

        //只取消editText 点击事件，不取消整体点击事件
        if (!mValueTv?.isEnabled!!) {
            mValueTv?.clickCallback = { this@CommonTextItemView.callOnClick() }
        }
        // The length filter is skipped in ellipsize mode, so an ellipsized field takes text of any
        // length.
        if (rightMaxLength != -1 && !rightValueEditEllipsize) {
            mValueTv?.filters = arrayOf(InputFilter.LengthFilter(rightMaxLength))
        }

        // Uses the same number as the character limit for the maximum width in ems.
        mValueTv?.setMaxEms(rightMaxLength)

        // 1、2：带小数的数字，3：纯数字
        inputType?.let {
            // Codes 1 and 2 give the same decimal-number keyboard.
            when (it) {
                1 -> getMValueTv()?.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                2 -> getMValueTv()?.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                3 -> getMValueTv()?.setInputType(InputType.TYPE_CLASS_NUMBER)
                else -> {
                }
            }
        }
        // Runs after the inputType branch, so it overrides it. For example, inputType=3 with
        // multi-line set ends as multi-line text, not numbers.
        if (rightValueEditMultipleLine) {
            mValueTv?.setGravity(Gravity.RIGHT)
            mValueTv?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
            mValueTv?.setSingleLine(false)
            mValueTv?.setHorizontallyScrolling(false)
        }
        if (rightValueEditEllipsize) {
            mValueTv?.setEditEllipsize(true)
        }
        return view
    }

    /**
     * 设置切换按钮打开关闭
     */
    fun setSwitchButtonOpen(isOpen: Boolean) {
        // Unlike setCurrentSelect, this does not assign isSelect itself.
        syncSwitch(mSwitchButton, isOpen)
    }

    fun setSwitchEnabled(isEnabled: Boolean = true) {
        mSwitchButton?.isEnabled = isEnabled
    }

    fun getSwitchEnabled(): Boolean {
        // Reports false when no switch view was found.
        return mSwitchButton?.isEnabled ?: false

    }

    /**
     * 获取输入框值数值
     */
    fun getRightValueText(): String? {
        return mValueTv?.text?.toString()
    }


    /**
     * 设置当前为选择状态
     */
    fun setCurrentSelect(select: Boolean = true) {
        // isSelect is set first, so isSwitchButtonOpen still returns the right value in text mode,
        // where no switch is shown.
        this.isSelect = select
        syncSwitch(mSwitchButton, select)
    }


    /**
     * 设置左侧标题
     */
    fun setLeftLabText(text: String? = leftTitleText as? String) {
        // A null argument keeps the stored title. The default is the stored title only when it is
        // a plain String, so a styled title from XML gives null here and is still reapplied.
        text?.let { this.leftTitleText = it }
        this.leftTitleText?.apply { getMLabelTv()?.text = this }
    }

    /**
     * 设置右侧
     */
    fun setRightHintText(hint: String? = null) {
        // Passing null reapplies the stored hint.
        hint?.let { this.rightHintText = it }
        this.rightHintText?.apply {
            getMValueTv()?.hint = this
        }
    }

    fun setRightText(text: CharSequence?) {
        this.rightText = text
        setRightText()
    }

    /**
     * 设置左侧副标题
     */
    fun setSubTitleText(text: String? = subTitleText as? String) {
        text?.let { this.subTitleText = it }
        // The subtitle label is hidden when the subtitle is null or empty and shown otherwise.
        if (this.subTitleText.isNullOrEmpty()) {
            getMSubLabelTv()?.setVisibleOrGone(false)
        } else {
            getMSubLabelTv()?.setVisibleOrGone(true)
        }
        getMSubLabelTv()?.text = this.subTitleText
    }


    fun getMCommonTextItemBean(): CommonTextItemBean? {
        return mCommonTextItemBean
    }

    fun setMCommonTextItemBean(commonTextItemBean: CommonTextItemBean?) {
        mCommonTextItemBean = commonTextItemBean
    }

    override fun onBindItem(baseItemBean: CommonTextItemBean?) {
        // Replacing the cache here means the next initBaseItemBean(false) updates and returns this
        // bean.
        mCommonTextItemBean = baseItemBean
    }

    fun getMValueTv(): ItemEditText? {
        return mValueTv
    }

    fun setMValueTv(valueTv: ItemEditText?) {
        mValueTv = valueTv
    }

    fun getImage_left(): ImageView? {
        return leftImage
    }

    fun setImage_left(imageLeft: ImageView?) {
        leftImage = imageLeft
    }

    fun getMTextMore(): TextView? {
        return moreText
    }

    fun setMTextMore(textMore: TextView?) {
        moreText = textMore
    }

    fun getMSwitchButton(): SwitchButton? {
        return mSwitchButton
    }

    fun setMSwitchButton(switchButton: SwitchButton?) {
        mSwitchButton = switchButton
    }

    fun getMImageMore(): ImageView? {
        return moreImage
    }

    fun setMImageMore(imageMore: ImageView?) {
        moreImage = imageMore
    }

    fun getMLabelTv(): TextView? {
        return labelTv
    }

    fun setMLabelTv(labelTv: TextView?) {
        this.labelTv = labelTv
    }

    fun getMSubLabelTv(): TextView? {
        return subLabelTv
    }

    fun setMSubLabelTv(subLabelTv: TextView?) {
        this.subLabelTv = subLabelTv
    }

    fun getMTipTv(): TextView? {
        return tipTv
    }

    fun setMTipTv(tipTv: TextView?) {
        this.tipTv = tipTv
    }

    fun getOnCheckedChangeListener(): SwitchButton.OnCheckedChangeListener? {
        return onCheckedChangeListener
    }



    /**
     * Called only from the switch's callback in switch mode, after isSelect has been updated. It
     * can be set at any time, because the callback reads the field on each change.
     */
    fun setOnCheckedChangeListener(onCheckedChangeListener: SwitchButton.OnCheckedChangeListener?) {
        this.onCheckedChangeListener = onCheckedChangeListener
    }

    fun getImageMore(): ImageView? {
        return this.moreImage
    }
}
