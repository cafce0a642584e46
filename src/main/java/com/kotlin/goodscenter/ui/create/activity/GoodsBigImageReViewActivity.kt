/*
 * Shows the goods images passed in the intent as a horizontal gallery with one image per page, and
 * lets the user mark the current image as default or delete it. When the screen closes, it returns
 * the edited list and the deleted images as the activity result. initPreData reads the extras
 * before initPreViews wires up the header bar, the confirm button and the RecyclerView. Both snap
 * callbacks go through showPage, which keeps currentPosition, the "n/total" title and the confirm
 * button's selected state in step with one another.
 */
package com.kotlin.goodscenter.ui.create.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.data.protocol.goods.ImageBean
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsImageAdapter
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpActivity

@Route(path = "/goodsCenter/goods/image")
class GoodsBigImageReViewActivity : BaseGoodsMvpActivity() {

    var imageList: ArrayList<ImageBean>? = null
    var adapter: GoodsImageAdapter? = null
    var currentPosition: Int = 0
    /**
     * Collects each image removed by onDeleteClick, in removal order, and is returned under
     * "delete_img".
     */
    var deletedImages = arrayListOf<ImageBean>()
    var canSetDefault = true
    var showDelete = true

    private val btnLayout by lazy { findViewById<FrameLayout>(R.id.btn_layout) }
    private val btnConfirm by lazy { findViewById<TextView>(R.id.btn_confirm) }
    private val recyclerView by lazy { findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView) }
    private val mTabLayoutMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)

        // If the "data" extra is missing, imageList stays null, so the gallery is empty and the
        // default and delete clicks do nothing.
        imageList = intent.getSerializableExtra("data") as ArrayList<ImageBean>?
        canSetDefault = intent.getBooleanExtra("canSetDefault", true)
        showDelete = intent.getBooleanExtra("showDelete", true)
        currentPosition = intent.getIntExtra("position", 0)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)

        mTabLayoutMarketHeaderBar.rightIcon.setVisibleOrGone(showDelete)
        if (!canSetDefault) {
            // INVISIBLE rather than GONE keeps the button area's space in the layout.
            btnLayout.visibility = View.INVISIBLE
        }

        btnConfirm.setOnClickListener {
            onDefaultClick(it)
        }

        mTabLayoutMarketHeaderBar.leftIcon.setOnClickListener {
            onBackClick(it)
        }

        mTabLayoutMarketHeaderBar.rightIcon.setOnClickListener {
            onDeleteClick(it)
        }

        adapter = GoodsImageAdapter()

        val layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        layoutManager.orientation = androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        // Keeps the title and default marker in sync with the page that snaps into place
        val snapHelper = object : PagerSnapHelper() {
            override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager?, velocityX: Int, velocityY: Int): Int {
                val targetPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
                // The predicted fling target can be RecyclerView.NO_POSITION (-1); showPage's
                // bounds check ignores such values.
                showPage(targetPosition)
                return targetPosition
            }
        }

        snapHelper.attachToRecyclerView(recyclerView)

        // A slow drag settles without a fling, so sync the page once scrolling stops
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    snapHelper.findSnapView(layoutManager)?.let {
                        showPage(layoutManager.getPosition(it))
                    }
                }
            }
        })

        imageList?.let {
            adapter?.addData(it)
            // The title is 1-based, so position 2 of 5 images shows "3/5".
            mTabLayoutMarketHeaderBar.setTitle("${currentPosition + 1}/${it.size}")
            updateDefaultState(currentPosition)
            recyclerView.scrollToPosition(currentPosition)
        }
    }

    override fun onBackPressed() {
        finishWithResult()
    }

    override fun injectComponent(mComponent: GoodsActivityComponent?) {
        mComponent?.injectGoodsBigImageReViewActivity(this)
    }

    override fun getLayoutResId() = R.layout.activity_goods_img

    private fun finishWithResult() {
        val data = Intent()
        // This is the same list that delete and default clicks edited in place, so it carries both
        // kinds of change.
        data.putExtra("img_data", imageList)
        data.putExtra("delete_img", deletedImages)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun onDefaultClick(view: View) {
        // The toggled state goes to the current image only and every other image is cleared, so at
        // most one image is default. For example, with 3 images, currentPosition 1 and the button
        // switching on, the flags become false, true, false; switching it off leaves none default.
        view.isSelected = !view.isSelected
        imageList?.let {
            for (i in 0 until it.size step 1) {
                val image = it[i]
                if (currentPosition == i) {
                    image.isDefault = view.isSelected
                } else {
                    image.isDefault = false
                }
            }
        }
    }

    private fun onDeleteClick(view: View) {
        imageList?.takeIf { it.isNotEmpty() }?.run {
            // The image is recorded, then removed from the backing list, then from the adapter.
            // With 3 images and currentPosition 2, size becomes 2, which equals currentPosition,
            // so showPage(1) shows "2/2". Deleting the only image calls showPage(-1), which
            // returns without changing the title or currentPosition.
            deletedImages.add(this[currentPosition])
            removeAt(currentPosition)
            adapter?.remove(currentPosition)
            showPage(if (currentPosition == size) currentPosition - 1 else currentPosition)
        }
    }

    private fun showPage(position: Int) {
        imageList?.let { imgList ->
            if (imgList.size <= position || position < 0) {
                return
            }
            currentPosition = position
            mTabLayoutMarketHeaderBar.setTitle("${position + 1}/${imgList.size}")
            updateDefaultState(position)
        }
    }

    private fun updateDefaultState(position: Int) {
        imageList?.let {
            val isDefault = it[position].isDefault
            // isDefault is nullable; a null value leaves the button's selected state as it was.
            isDefault?.let {
                btnConfirm.isSelected = it
            }
        }
    }

    /**
     * Uses the same result path as the system back press, so the edits are returned whichever way
     * the screen is closed.
     */
    private fun onBackClick(view: View) {
        finishWithResult()
    }

}
