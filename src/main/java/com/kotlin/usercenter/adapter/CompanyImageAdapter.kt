/*
 * Shows picked images in a grid with one extra "add" tile after the last image, as long as there
 * are fewer images than maxCount. Both tiles use the same layout, so each bind must reset the
 * close button's visibility and the click listeners. Taps on the add tile and on a close button go
 * to the OnAddPicClickListener passed in at construction. Taps on an image go to the optional
 * OnItemClickListener. The list is swapped through setImages, which does not notify the adapter,
 * so the caller must request a refresh afterwards.
 */
package com.kotlin.usercenter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.image.DefaultImages
import com.kotlin.base.data.protocol.goods.ImageBean
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.MediaPathHelper
import com.kotlin.usercenter.R

class CompanyImageAdapter(private val context: Context, private val mOnAddPicClickListener: OnAddPicClickListener) : RecyclerView.Adapter<CompanyImageAdapter.ViewHolder>() {
    private val inflater: LayoutInflater
    private var images: List<ImageBean> = mutableListOf()
    protected var itemClickListener: OnItemClickListener? = null
    /**
     * Limit on images before the add tile disappears; it is read by getItemCount on each layout
     * pass and can be changed through setMaxCount.
     */
    private var maxCount = 9

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun getItemCount(): Int {
        // With 3 images and maxCount 9 this gives 4 items, the last being the add tile; with 9
        // images it gives 9 and no add tile.
        return if (images.size < maxCount) images.size + 1 else images.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (isAddPosition(position)) {
            VIEW_TYPE_ADD
        } else {
            VIEW_TYPE_IMAGE
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        // Recycled holders may have been either tile type before, so each branch sets its own
        // image, listener and close-button visibility.
        if (viewType == VIEW_TYPE_ADD) {
            viewHolder.imageView.setImageResource(R.drawable.company_upload_pictures)
            viewHolder.imageView.setOnClickListener(this::onAddClick)
            viewHolder.closeView?.setVisibleOrGone(false)
        } else {
            viewHolder.closeView?.setVisibleOrGone(true)
            val imageBean = images[position]
            val mimeType = imageBean.local?.mimeType ?: ""
            // Prefers the local media path and falls back to the remote url when the local path is
            // null or empty.
            var imagPath = MediaPathHelper.getAvailableMediaPath(imageBean.local)
            if (imagPath.isNullOrEmpty()) {
                imagPath = imageBean.url
            }
            viewHolder.imageView.loadImageWithOptions(imagPath, DefaultImages.goodsPictureRes, true)
            // The item click is wired only if a listener was set before this row was bound; rows
            // bound earlier keep no handler until they are bound again.
            if (itemClickListener != null) {
                viewHolder.itemView.setOnClickListener { v ->
                    val position = viewHolder.adapterPosition
                    itemClickListener!!.onItemClick(position, v)
                }
            }
            // Removal is only reported; the adapter's own list is left unchanged until the caller
            // passes a new one.
            viewHolder.closeView?.setOnClickListener { view: View ->
                onImageRemoveClick(imageBean, view)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view: View = inflater.inflate(R.layout.gv_company_image, viewGroup, false)
        return ViewHolder(view)
    }

    private fun isAddPosition(position: Int): Boolean {
        // The add tile's index equals images.size, one past the last image.
        val size = if (images.size == 0) 0 else images.size
        return position == size
    }

    private fun onAddClick(view: View) {
        mOnAddPicClickListener.onAddPicClick()
    }

    private fun onImageRemoveClick(imageBean: ImageBean, v: View) {
        mOnAddPicClickListener.onImageRemove(imageBean)
    }

    /**
     * Keeps the caller's list by reference, so later changes to it show up on the next bind.
     */
    fun setImages(list: MutableList<ImageBean>) {
        this.images = list
    }

    interface OnAddPicClickListener {
        fun onAddPicClick()
        fun onImageRemove(imageBean: ImageBean)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView
        var closeView: ImageView

        init {
            imageView = view.findViewById<View>(R.id.fiv) as ImageView
            closeView = view.findViewById<ImageView>(R.id.image_close)
        }
    }

    /**
     * @brief Click listener interface
     */
    fun interface OnItemClickListener {
        /**
         * Click each item to call back
         *
         * @param position current item position
         */
        fun onItemClick(position: Int, v: View)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    fun setMaxCount(selectMax: Int) {
        this.maxCount = selectMax
    }

    companion object {
        val VIEW_TYPE_ADD = 0x01
        val VIEW_TYPE_IMAGE = 0x02
    }
}
