/*
 * mTags and the child views stay in the same order, one view per tag, so an index into mTags is
 * also the child index; addTag, removeTag and removeAllTags change both together. Each tag's view
 * is a padded row with a rounded, optionally stroked background, the text and, for deletable tags,
 * a × label. Click handlers look the tag up in mTags at click time, so the reported position stays
 * correct after earlier tags are removed.
 */
package com.kotlin.base.widgets.tagview

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.kotlin.base.widgets.flowlayout.FlowLayout

/**
 * 标签流式布局：addTag 追加一个标签，点击标签回调 OnTagClickListener，点击删除图标回调 OnTagDeleteListener
 * （删除由回调方调用 removeTag 完成）
 */
class TagView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FlowLayout(context, attrs, defStyleAttr) {

    private val mTags = mutableListOf<Tag>()
    private var clickListener: OnTagClickListener? = null
    private var deleteListener: OnTagDeleteListener? = null

    val tags: List<Tag>
        get() = mTags

    fun setOnTagClickListener(listener: OnTagClickListener?) {
        clickListener = listener
    }

    fun setOnTagDeleteListener(listener: OnTagDeleteListener?) {
        deleteListener = listener
    }

    fun addTag(tag: Tag) {
        mTags.add(tag)
        addView(createTagView(tag))
    }

    /** 删除 id 相同的全部标签 */
    fun removeTag(id: Long) {
        // Walking backwards keeps lower indices valid while removing, so several tags with the
        // same id are all removed in one pass.
        for (i in mTags.indices.reversed()) {
            if (mTags[i].id == id) {
                mTags.removeAt(i)
                // The child at the same index is the tag's view as long as children are only added
                // and removed through these methods.
                removeViewAt(i)
            }
        }
    }

    /** 清空全部标签 */
    fun removeAllTags() {
        mTags.clear()
        removeAllViews()
    }

    /** 改 id 相同的标签的文字 */
    fun updateTag(id: Int, text: String?) {
        // The Int id is widened to Long for the comparison, and every tag with that id is updated.
        mTags.forEachIndexed { i, tag ->
            if (tag.id == id.toLong()) {
                tag.text = text ?: ""
                (getChildAt(i).findViewWithTag<TextView>(TEXT_TAG))?.text = tag.text
            }
        }
    }

    private fun dp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

    private fun createTagView(tag: Tag): LinearLayout {
        val layout = LinearLayout(context)
        layout.gravity = Gravity.CENTER_VERTICAL
        val padH = dp(10f).toInt()
        val padV = dp(4f).toInt()
        layout.setPadding(padH, padV, padH, padV)
        layout.background = GradientDrawable().apply {
            setColor(tag.solidColor)
            cornerRadius = tag.radius.toFloat()
            // Stroke width is given in dp and converted here, while the corner radius is used as
            // raw pixels.
            if (tag.strokeWidth > 0) setStroke(dp(tag.strokeWidth).toInt(), tag.strokeColor)
        }
        val text = TextView(context)
        text.tag = TEXT_TAG
        text.text = tag.text
        text.setTextColor(tag.textColor)
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.textSize)
        layout.addView(text)
        // indexOf uses Tag's default identity equality, so it finds this very tag even if another
        // has the same id or text, and gives -1 once the tag is removed.
        layout.setOnClickListener { clickListener?.onTagClick(mTags.indexOf(tag), tag) }
        if (tag.isDeletable) {
            val delete = TextView(context)
            delete.text = "×"
            delete.setTextColor(tag.deleteIconColor)
            delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.deleteIconSize)
            delete.setPadding(dp(6f).toInt(), 0, 0, 0)
            delete.setOnClickListener { deleteListener?.onTagDeleted(mTags.indexOf(tag), tag) }
            layout.addView(delete)
        }
        val lp = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        val margin = dp(4f).toInt()
        lp.setMargins(margin, margin, margin, margin)
        layout.layoutParams = lp
        return layout
    }

    companion object {
        private const val TEXT_TAG = "tag_text"
    }
}
