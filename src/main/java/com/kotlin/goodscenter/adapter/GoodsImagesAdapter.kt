/*
 * Displays goods images in a RecyclerView grid, with an optional trailing "add" cell that opens
 * the picker through addPicListener. getItemCount reserves one extra slot while fewer than
 * maxSelect images are held and showAdd is true, and getItemViewType marks the slot at index
 * images.size as TYPE_ADD. Content cells load a local media path or fall back to the bean's url,
 * and their delete icon reports back through onDeletePic. When defaultFirst is true, assigning
 * images marks the first bean as default if none is, and each cell's label follows isDefault.
 */
package com.kotlin.goodscenter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.kotlin.base.data.protocol.goods.ImageBean
import com.kotlin.base.utils.MediaPathHelper
import com.kotlin.base.ext.loadImage
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.goodscenter.R

import app.image.DefaultImages

/**
 * Both view types inflate layoutId, so any layout passed in must contain the fiv, default_txt and
 * image_close views.
 */
class GoodsImagesAdapter(
    private val context: Context,
    private val addPicListener: OnAddPicClickListener,
    var showAdd: Boolean = true,
    var layoutId: Int = R.layout.gv_goods_image
) :
    RecyclerView.Adapter<GoodsImagesAdapter.ViewHolder>() {

    companion object {
        val TYPE_ADD = 1
        val TYPE_CONTENT = 2
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Once images.size reaches this cap, getItemCount stops adding the add cell.
     */
    var maxSelect = 9

    protected var onItemClickListener: OnItemClickListener? = null

    var defaultFirst = true

    /**
     * Assigning does not notify the RecyclerView, so the caller must refresh it after setting a
     * new list.
     */
    var images: ArrayList<ImageBean> = ArrayList()
        set(value) {
            // Runs before the list is stored and changes the beans themselves, not a copy.
            if (defaultFirst) {
                ensureDefaultImage(value)
            }
            field = value
        }


    override fun getItemViewType(position: Int): Int {
        return if (isAddPosition(position)) {
            TYPE_ADD
        } else {
            TYPE_CONTENT
        }
    }


    /**
     * p equals images.size in both branches, so the add slot is always the index just past the
     * last image.
     */
    fun isAddPosition(position: Int): Boolean {
        var p = if (images.size == 0) {
            0
        } else {
            images.size
        }
        return position == p && showAdd
    }

    /**
     * With 3 images and maxSelect 9 this gives 4 cells, and position 3 is the add cell; with 9
     * images it gives 9 cells and no add cell.
     */
    override fun getItemCount(): Int =
        if (images.size < maxSelect && showAdd) images.size + 1 else images.size

    // Marks the first image as default when none of the images is.
    fun ensureDefaultImage(list: List<ImageBean>) {
        var defaultList = list.filter {
            it.isDefault == true
        }
        // An empty list, or one that already has a default, is left unchanged.
        if (defaultList.isNotEmpty() || list.isEmpty()) {
            return
        }
        list.get(0)?.isDefault = true
    }

    fun setItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The add cell reuses the picture view for the upload icon and hides the delete icon.
        if (getItemViewType(position) == TYPE_ADD) {
            viewHolder.closeImage.setImageResource(R.drawable.company_upload_pictures)
            viewHolder.closeImage.setOnClickListener {
                addPicListener.onAddPicClick()
            }
            viewHolder.imageView.setVisibleOrGone(false)

        } else {
            viewHolder.imageView.setVisibleOrGone(true)
            // Safe to index because the add slot, the only index past the list, was handled above.
            val bean = images[position]
            val media = bean.local
            val mimeType = media?.mimeType
            val path = MediaPathHelper.getAvailableMediaPath(media)
            // An empty or null local path falls back to the remote url.
            val realPath = if (!path.isNullOrEmpty()) path else bean.url
            viewHolder.closeImage.loadImageWithOptions(realPath, DefaultImages.goodsPictureRes, true)
            // The listener is only attached if it was set before binding, and adapterPosition
            // gives the cell's current index when it is clicked.
            if (onItemClickListener != null) {
                viewHolder.itemView.setOnClickListener {
                    onItemClickListener!!.onItemClick(viewHolder.adapterPosition, it)
                }
            }
            if (defaultFirst) {
                // A null isDefault leaves the label's visibility as it is.
                bean.isDefault?.let {

                    viewHolder.defaultText.setVisibleOrGone(it)

                }
            } else {
                viewHolder.defaultText.setVisibleOrGone(false)

            }
            viewHolder.imageView.setOnClickListener {
                // Passes the bean and its layout position so the listener can remove it.
                addPicListener.onDeletePic(bean, viewHolder.layoutPosition)
            }

        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val itemView = inflater.inflate(layoutId, viewGroup, false)
        return ViewHolder(itemView)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * closeImage holds the picture and imageView holds the delete icon, despite their names.
         */
        var closeImage: ImageView = itemView.findViewById<ImageView>(R.id.fiv)
        var defaultText: TextView = itemView.findViewById<TextView>(R.id.default_txt)
        var imageView: ImageView = itemView.findViewById(R.id.image_close)

    }

    interface OnAddPicClickListener {
        fun onAddPicClick()
        fun onDeletePic(imageBean: ImageBean, position: Int)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, v: View)
    }
}
