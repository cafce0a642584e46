/*
 * Shows a title bar with a back button, a title, two right images and a right text, all configured
 * from HeaderBar XML attributes during construction. The init block reads the attributes, then
 * initViews inflates the layout into this FrameLayout and applies them. bindViews must run before
 * any view field is touched, since those fields are lateinit. Back and title taps go through the
 * replaceable method lambda, which defers to callback or finishes the hosting Activity, and
 * getters expose the inner views for further setup.
 */
package com.kotlin.base.widgets.toolbar

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.kotlin.base.R
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.setDrawables
import com.kotlin.base.ext.setVisibleOrGone

import org.jetbrains.anko.backgroundDrawable

/**
 *
 * @ClassName:      HeaderBar
 * @Description:     带返回键、标题和右侧按钮的标题栏
 */
class HeaderBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    //文字
    private var title: String?=null
    private var rightText: String?=null
    private var isShowBack: Boolean = true
    //右边图片
    private var rightImageRes: Drawable?=null
    private var leftImageRes: Drawable?=null
    private var rightTextBag: Drawable?=null
    private var rightTextImage: Drawable?=null
    private var bgColor: Int?=null


    private lateinit var mLeftIv: TextView
    private lateinit var mTitleTv: TextView
    private lateinit var mRightImage: TextView
    private lateinit var mRightSecondImage: TextView
    private lateinit var mRightTv: TextView

    // 默认返回操作：有回调时回调，否则关闭所在的 Activity
    var method: () -> Unit = {
        if (callback == null) {
            if (context is Activity) context.finish()
        } else {
            callback?.onBack()
        }
    }

    /**
     * bgColor always gets a value here, falling back to theme_color_bg_up_pda_gery, so the
     * background is always set. The views are built while the typed array is still open, and it is
     * recycled afterwards.
     */
    init {
        val mTArray = context.obtainStyledAttributes(attrs, R.styleable.HeaderBar)
        isShowBack = mTArray.getBoolean(R.styleable.HeaderBar_isShowBack, true)
        title = mTArray.getString(R.styleable.HeaderBar_titleText)
        rightText = mTArray.getString(R.styleable.HeaderBar_rightText)
        rightImageRes = mTArray.getDrawable(R.styleable.HeaderBar_rightImageRes)
        leftImageRes = mTArray.getDrawable(R.styleable.HeaderBar_leftImageRes)
        rightTextBag = mTArray.getDrawable(R.styleable.HeaderBar_rightTextBag)
        rightTextImage = mTArray.getDrawable(R.styleable.HeaderBar_rightTextImage)
        bgColor = mTArray.getColor(R.styleable.HeaderBar_bgColorRes, resources.getColor(R.color.theme_color_bg_up_pda_gery))
        initViews()
        mTArray.recycle()
    }
    private fun initViews() {
        bgColor?.let {
            setBackgroundColor(it)
        }
        // Inflating with this as root attaches the layout directly, so bindViews finds the
        // children on the returned view.
        val view = View.inflate(context, R.layout.layout_header_bar, this)
        bindViews(view)

        if (isShowBack){
            mLeftIv.visibility = View.VISIBLE
        } else {
            mLeftIv.visibility = View.GONE

        }
        title?.let {
            mTitleTv.text = it
        }
        // The right text shows if it has a background or non-empty text. A background with empty
        // text still shows; text "" with no background hides it.
        val shouldShowRightTextView = rightTextBag != null || !rightText.isNullOrEmpty()
        mRightTv.setVisibleOrGone(shouldShowRightTextView)
        rightText?.let { mRightTv.text = it }
        rightTextBag?.let {
            mRightTv.backgroundDrawable = it
        }
        // Visibility changes only when an image is given; otherwise the layout's own visibility
        // stands.
        rightTextImage?.let {
            mRightSecondImage.setDrawables(it)
            mRightSecondImage.setVisibleOrGone(it != null)
        }
        // 设置点击事件
        mLeftIv.setClickAction { method() }
        mTitleTv.setClickAction { method() }

        // 设置右侧的图标
        mRightImage.setVisibleOrGone(rightImageRes != null)
        rightImageRes?.run {
            mRightImage.setDrawables(this)
        }

        // 设置左边的图标
        leftImageRes?.run {
            mLeftIv.setDrawables(this)
        }
    }

    private fun bindViews(view: View) {
        mLeftIv = view.findViewById(R.id.mLeftIv)
        mTitleTv = view.findViewById(R.id.mTitleTv)
        mRightImage = view.findViewById(R.id.mRightImage)
        mRightSecondImage = view.findViewById(R.id.mRightSecondImage)
        mRightTv = view.findViewById(R.id.mRightTv)
    }
    // 接口回调
    fun interface BackCallback{
        fun onBack()
    }
    // 返回回调
    var callback: BackCallback? = null

    fun getLeftView(): View = mLeftIv

    fun getRightImageView(): View = mRightImage

    fun getRightSecondImageView(): View = mRightSecondImage

    fun getRightTextView(): TextView = mRightTv

    /**
     * JvmName gives the getter a distinct JVM name, because getRightTextView() is already declared
     * above; titleView below does the same for getTitleView().
     */
    val rightTextView: TextView @JvmName("rightTextView") get() = mRightTv

    fun getTitleView(): TextView = mTitleTv

    val titleView: TextView @JvmName("titleView") get() = mTitleTv
}
