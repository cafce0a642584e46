/*
 * Shows a list of LocalMedia images, each with up, down and delete buttons, and passes button taps
 * to mOnPicOperateClickListener. The listener is expected to reorder or remove entries in data.
 * Each click handler keeps the layout position the row had when it was bound. So after data
 * changes, the listener has to refresh the adapter, or later taps will report stale positions.
 * When canOperate is false or null, the three buttons are hidden.
 */
package com.kotlin.goodscenter.adapter

import android.widget.ImageView
import app.image.DefaultImages
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.loadThumbnailImage
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.MediaPathHelper
import com.kotlin.goodscenter.R
import com.luck.picture.lib.entity.LocalMedia

class GoodsAddDetailImagesAdapter(
    var mOnPicOperateClickListener: OnPicOperateClickListener? = null,
    var canOperate: Boolean? = true,
    data: List<LocalMedia> = ArrayList()
) : BaseQuickAdapter<LocalMedia, BaseViewHolder>(R.layout.item_goods_add_big_image_item, data) {

    /**
     * Loads the image only when MediaPathHelper finds a usable path. If it does not, addImageView
     * is not updated and keeps whatever it showed before.
     */
    override fun convert(helper: BaseViewHolder, item: LocalMedia?) {
        helper.run {
            val addImageView = this.itemView.findViewById<ImageView>(R.id.add_image)
            val upButton = this.itemView.findViewById<ImageView>(R.id.imagetext_icon_up)
            val downButton = this.itemView.findViewById<ImageView>(R.id.imagetext_icon_down)
            val deleteButton = this.itemView.findViewById<ImageView>(R.id.imagetext_icon_delete)

            val url = MediaPathHelper.getAvailableMediaPath(item)
            url?.let {
                addImageView.loadThumbnailImage(url, DefaultImages.goodsCardBigPictureRes)
            }

            // These calls set visibility from canOperate alone. Inside the block below, the up and
            // down buttons are set again according to their position.
            upButton.setVisibleOrGone(isCanOperate())
            downButton.setVisibleOrGone(isCanOperate())
            deleteButton.setVisibleOrGone(isCanOperate())
            canOperate?.let {
                if (it) {
                    // Captured at bind time. For a row bound at position 2, up reports (2, 1) and
                    // down reports (2, 3).
                    val oldPosition = this.layoutPosition
                    val firstPosition = this.layoutPosition == 0
                    // With three items the last index is 2, so that row hides its down button, and
                    // the row at 0 hides its up button. A single item hides both.
                    val lastPosition = this.layoutPosition == data.size - 1
                    upButton.setVisibleOrGone(firstPosition.not())
                    downButton.setVisibleOrGone(lastPosition.not())
                    upButton.setOnClickListener {
                        mOnPicOperateClickListener?.onMoveUp(oldPosition, oldPosition - 1)
                    }
                    downButton.setOnClickListener {
                        mOnPicOperateClickListener?.onMoveDown(oldPosition, oldPosition + 1)
                    }
                    deleteButton.setOnClickListener {
                        mOnPicOperateClickListener?.onDelete(oldPosition)
                    }
                }
            }
        }
    }

    /**
     * Treats a null canOperate as false, so the buttons stay hidden unless it is explicitly true.
     */
    private fun isCanOperate(): Boolean {
        return canOperate ?: false ?: false
    }

    interface OnPicOperateClickListener {
        fun onMoveUp(oldPosition: Int, newPosition: Int)

        fun onDelete(position: Int)

        fun onMoveDown(oldPosition: Int, newPosition: Int)
    }
}
