/*
 * Shows a title, a vice title and a sub text on the left of a common item view and a round image
 * on the right, filled from a MultTextImageItemBean. parseAttrs reads all five values from XML
 * into fields, and getLeftView and getRightView inflate the two layouts and keep their views.
 * updateItemView binds a bean, which onBindItem copies into the fields, then writes the texts and
 * loads the image. initBaseItemBean packs the fields back into a bean.
 */
package com.kotlin.base.widgets.itemview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.kotlin.base.R
import com.kotlin.base.data.protocol.itembean.MultTextImageItemBean
import com.kotlin.base.data.protocol.itembean.MultTextTitleTextBgType
import com.kotlin.base.ext.loadImageWithOptions
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.backgroundDrawable

class MultTextImageItemView @JvmOverloads constructor(
    mContext: Context, attrs: AttributeSet, defStyleAttr: Int = 0
) : BaseCommonItemView<MultTextImageItemBean>(mContext, attrs, defStyleAttr) {
    var mMultTextImageItemBean: MultTextImageItemBean? = null
    var titleText: CharSequence? = null
    var viceTitleText: CharSequence? = null
    var viceTitleTextBagType: Int? = null
    var subText: CharSequence? = null
    var rightImageUrl: CharSequence? = null
    var titleTextView: TextView? = null
    var viceTextView: TextView? = null
    var subTextView: TextView? = null
    var image_head: CircleImageView? = null


    /**
     * Reads the bean, not the fields, and leaves a view unchanged when its value is null, so text
     * from an earlier bind can remain. The vice title's background and text color come from the
     * type that getTextBgTypeByType finds for the stored number; when it finds none, the styling
     * is left as it was.
     */
    private fun bindTitles() {
        mMultTextImageItemBean?.titleText?.let { titleTextView?.text = it }
        mMultTextImageItemBean?.viceTitleText?.let { viceTextView?.text = it }
        val type = MultTextTitleTextBgType.getTextBgTypeByType(mMultTextImageItemBean?.viceTitleTextBagType)
        type?.let {
            viceTextView?.backgroundDrawable = resources.getDrawable(it.bgShape)
            viceTextView?.setTextColor(resources.getColor(it.textColor))
        }
        mMultTextImageItemBean?.subText?.let { subTextView?.text = it }
    }

    private fun loadRightImage() {
        // Passes the URL as a string, or null when no URL is set.
        image_head?.loadImageWithOptions(rightImageUrl?.toString())
    }

    override fun parseAttrs(attrs: AttributeSet?) {
        val mTypedArray = context.obtainStyledAttributes(
            attrs, R.styleable.MultTextImageItemView
        )
        titleText = mTypedArray.getText(R.styleable.MultTextImageItemView_multTitleText)
        viceTitleText = mTypedArray.getText(R.styleable.MultTextImageItemView_viceTitleText)
        // -1 is stored when the attribute is missing.
        viceTitleTextBagType =
            mTypedArray.getInt(R.styleable.MultTextImageItemView_viceTitleTextBagType, -1)
        subText = mTypedArray.getText(R.styleable.MultTextImageItemView_subText)
        rightImageUrl = mTypedArray.getText(R.styleable.MultTextImageItemView_rightImageUrl);
        mTypedArray.recycle()
    }


    override fun getLeftView(): View? {
        val mLeftView = View.inflate(context, R.layout.layout_mult_text_image_left, null)
        // The found views are kept in fields so bindTitles can write to them later; getRightView
        // keeps the image view the same way.
        titleTextView = mLeftView?.findViewById<TextView>(R.id.titleTextView)
        viceTextView = mLeftView?.findViewById<TextView>(R.id.viceTextView)
        subTextView = mLeftView?.findViewById<TextView>(R.id.subText)
        return mLeftView
    }

    override fun getRightView(): View? {
        val mRightView = View.inflate(context, R.layout.layout_mult_text_image_right, null)
        image_head = mRightView.findViewById<CircleImageView>(R.id.image_head)
        return mRightView
    }

    override fun initBaseItemBean(newBean: Boolean): MultTextImageItemBean? {
        // Makes a new bean when none exists or newBean is true; otherwise updates every field of
        // the stored bean in place, so callers holding that bean see the change.
        if (mMultTextImageItemBean == null || newBean) {
            mMultTextImageItemBean = MultTextImageItemBean(
                getTag(), groupId, showBottomLine = showBottomLine, titleText = titleText as String?,
                viceTitleText = viceTitleText as String?, subText = subText as String?,
                viceTitleTextBagType = viceTitleTextBagType, rightImageUrl = rightImageUrl as String?
            )
        } else {
            mMultTextImageItemBean?.curerntTag = getTag()
            mMultTextImageItemBean?.groupId = groupId
            mMultTextImageItemBean?.showBottomLine = showBottomLine
            mMultTextImageItemBean?.titleText = titleText as String?
            mMultTextImageItemBean?.viceTitleText = viceTitleText as String?
            mMultTextImageItemBean?.subText = subText as String?
            mMultTextImageItemBean?.viceTitleTextBagType = viceTitleTextBagType
            mMultTextImageItemBean?.rightImageUrl = rightImageUrl as String?
        }
        return mMultTextImageItemBean!!
    }

    override fun onBindItem(baseItemBean: MultTextImageItemBean?) {
        // Copies every bean value into the matching field; a null bean clears all of them.
        mMultTextImageItemBean = baseItemBean
        titleText = mMultTextImageItemBean?.titleText
        viceTitleText = mMultTextImageItemBean?.viceTitleText
        subText = mMultTextImageItemBean?.subText
        viceTitleTextBagType = mMultTextImageItemBean?.viceTitleTextBagType
        rightImageUrl = mMultTextImageItemBean?.rightImageUrl
    }


    override fun updateItemView(baseItemBean: MultTextImageItemBean?): BaseCommonItemView<MultTextImageItemBean> {
        bindItemBean(baseItemBean)
        // bindTitles reads the bean while loadRightImage reads the field, and onBindItem keeps the
        // two in step.
        bindTitles()
        loadRightImage()
        return this
    }

}
