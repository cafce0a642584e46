/*
 * Displays a list of images passed in by intent as swipeable, zoomable pages. The user can delete
 * pages, mark one image as the default, or download a remote image, and the edited list goes back
 * to the caller. initPreData reads the extras, and initPreViews wires the header, the buttons and
 * the ViewPager. Page changes go through updatePage, which keeps `position`, the title and the
 * default button in step. The inner adapter records the current page view, and the enter
 * shared-element callback maps that view for the transition.
 */
package com.kotlin.business.ui.photobrower

import android.app.Activity
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.app.SharedElementCallback
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.chrisbanes.photoview.PhotoView
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.common.SaveImagesCallback
import com.kotlin.base.data.protocol.goods.ImageBean
import com.kotlin.base.ext.loadThumbnailImage
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.MediaPathHelper
import com.kotlin.base.widgets.ProgressLoadingDialog
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.R
import app.download.ShareService
import app.image.DefaultImages
import app.config.SupportConfig
import java.io.File
import java.util.Collections
import kotlin.math.max

@Route(path = "/businessCenter/photo_browser")
class PhotoBrowserActivity : BaseActivity() {
    /**
     * Set to true when a transition-based finish begins, and reset to false in initPreViews.
     */
    var finishingTransition = false
    /**
     * Guards supportStartPostponedEnterTransition so that the super call runs at most once.
     */
    var postponedEnterStarted = false

    /**
     * Index of the shown image, used by the download, default and delete handlers; updatePage
     * changes it only for indices inside `images`.
     */
    var position = 0
    var justBrowse = false
    var loadingDialog2: ProgressLoadingDialog? = null


    private val btnDownload by lazy { findViewById<TextView>(R.id.btn_download) }
    private val btnLayout by lazy { findViewById<FrameLayout>(R.id.btn_layout) }
    private val btnConfirm by lazy { findViewById<TextView>(R.id.btn_confirm) }
    private val headerBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }
    private val viewPager by lazy { findViewById<ViewPager>(R.id.view_pager) }
    private val backgroundView by lazy { findViewById<View>(R.id.view_background) }

    /**
     * Key under which adapter.currentView is placed in the shared-element map.
     */
    val sharedElementName = "PhotoBrowserShareView"
    val indexKey = "index"

    var adapter = InnerAdapter()


    var images = ArrayList<ImageBean>()

    /**
     * Collects removed items in deletion order; they are returned under "delete_img".
     */
    var deletedImages = ArrayList<ImageBean>()
    var canSetDefault = true
    var showDelete = true

    override fun getLayoutResId() = R.layout.activity_image_browser

    override fun initPreData(savedInstanceState: Bundle?) {
        // The cast is unchecked; a missing extra, or one of another type, yields an empty list.
        images = (intent.getSerializableExtra("data") as? ArrayList<ImageBean>) ?: ArrayList()
        canSetDefault = intent.getBooleanExtra("canSetDefault", true)
        showDelete = intent.getBooleanExtra("showDelete", true)
        justBrowse = intent.getBooleanExtra("isJustBrower", false)
        position = intent.getIntExtra("position", 0)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        supportPostponeEnterTransition()
        headerBar.rightIcon.setVisibleOrGone(showDelete)
        if (!canSetDefault)
            // INVISIBLE rather than GONE, so the hidden button row still takes up layout space.
            btnLayout.visibility = View.INVISIBLE
        btnDownload.setVisibleOrGone(justBrowse)
        btnDownload.setOnClickListener { onDownloadClick(it) }
        btnConfirm.setOnClickListener { onDefaultClick(it) }
        headerBar.leftIcon.setOnClickListener { onBackClick(it) }
        headerBar.rightIcon.setOnClickListener { onDeleteClick(it) }

        postponedEnterStarted = false
        adapter = InnerAdapter()
        viewPager.adapter = adapter
        // A negative "position" extra opens page 0.
        viewPager.currentItem = max(position, 0)

        finishingTransition = false

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(positon: Int) {
                updatePage(positon)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        images?.also {
            // The title uses the raw extra, e.g. position 2 with 5 images gives "3/5".
            headerBar.setTitle("${position + 1}/${it.size}")
            refreshSelection(max(position, 0))
            viewPager.currentItem = max(position, 0)
        }

        ActivityCompat.setEnterSharedElementCallback(this, object : SharedElementCallback() {

            override fun onMapSharedElements(names: MutableList<String>?, sharedElements: MutableMap<String, View?>) {
                super.onMapSharedElements(names, sharedElements)
                // Discards the framework's mapping and maps the shared name to the page view the
                // adapter last recorded, so the transition targets the page now shown.
                sharedElements.clear()
                sharedElements[sharedElementName] = adapter.currentView
            }


            override fun onSharedElementStart(sharedElementNames: List<String?>?, sharedElements: List<View?>?, sharedElementSnapshots: List<View?>?) {
                super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementSnapshots)
                // Fades the background to full opacity as the shared element starts moving.
                backgroundView.animate().alpha(1f).start()
            }
        })
    }

    private fun onDownloadClick(v: View) {
        val item = images[position]
        // Only a remote image with no local path is downloaded; an image with a local path just
        // shows the saved toast, and nothing is copied.
        if (item.local?.path == null && !item.url.isNullOrEmpty()) {
            saveImagesToAlbum(arrayListOf(item.url!!))
        } else {
            showContextToast("已保存图片到相册")
        }
    }


    override fun supportFinishAfterTransition() {
        finishingTransition = true
        super.supportFinishAfterTransition()
    }

    /**
     * Makes repeated calls harmless, because the flag blocks every call after the first.
     */
    override fun supportStartPostponedEnterTransition() {
        if (!postponedEnterStarted) {
            super.supportStartPostponedEnterTransition()
            postponedEnterStarted = true
        }
    }

    private fun onBackClick(v: View) {
        finishWithResult()
    }

    private fun onDefaultClick(v: View) {
        // Toggles the button, then gives only the current image the new state and clears all
        // others. Example: with three images at position 1 and the button unselected, images[1]
        // becomes default and images 0 and 2 do not.
        v.isSelected = !v.isSelected
        images?.forEachIndexed { index, imageBean ->
            if (position == index) {
                imageBean.isDefault = v.isSelected
            } else
                imageBean.isDefault = false

        }
    }

    private fun onDeleteClick(v: View) {
        if (images.isNotEmpty()) {
            // Records the item before removing it. notifyDataSetChanged then rebuilds every page,
            // because getItemPosition returns POSITION_NONE.
            deletedImages.add(images[position])
            images.removeAt(position)
            adapter.notifyDataSetChanged()
            // Refreshes the title and the default button against the shrunken list; removing the
            // last image closes the screen with the result.
            updatePage(viewPager.currentItem)
            if (images.isEmpty()) {
                finishWithResult()
            }
        }
    }

    private fun scanMediaFiles() {
        val galleryFolder = File(BaseConstant.IMAGEDIR)

        // Collects paths of regular files in IMAGEDIR; array slots for non-file entries stay null,
        // and a missing directory passes a null array to the scanner.
        val files: Array<String?>? = if (galleryFolder.isDirectory) {
            val listFiles = galleryFolder.listFiles()
            arrayOfNulls<String>(listFiles!!.size).also { pareList ->
                for (i in listFiles.indices) {
                    if (listFiles[i].isFile) {
                        pareList[i] = BaseConstant.IMAGEDIR + "/" + listFiles[i].name
                    }
                }
            }
        } else
            null
        MediaScannerConnection.scanFile(applicationContext, files, null, null)

    }

    protected override fun isNavigationBarDark(): Boolean {
        return SupportConfig.IS_ENABLED
    }

    /**
     * Back returns the edited lists through finishWithResult instead of the default finish.
     */
    override fun onBackPressed() {
        finishWithResult()
    }

    private fun updatePage(position: Int) {
        // Accepts only 0 until size, e.g. index 3 of 4 images sets the title "4/4"; any other
        // index is ignored.
        if (null != images && images.size > position && position >= 0) {
            this.position = position
            headerBar.setTitle(
                "${position + 1}/${images?.size}")
            refreshSelection(position)
        }
    }

    private fun refreshSelection(position: Int) {
        // Mirrors the image's isDefault onto the button only when defaults can be set; a null
        // isDefault leaves the button as it was.
        if (position < images.size && canSetDefault) {
            images?.get(position)?.isDefault?.
            let { btnConfirm.isSelected = it }
        }
    }

    /**
     * Each page is a ScrollView holding a RelativeLayout that holds a PhotoView; loadImage relies
     * on this nesting when it reads child 0 twice.
     */
    inner class InnerAdapter : BaseCachedViewPagerAdapter<ScrollView>() {
        var currentView: View? = null
        override fun create(container: ViewGroup, position: Int): ScrollView? {
            val scrollView = ScrollView(container.context)
            scrollView.isFillViewport = true
            val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val layout = RelativeLayout(container.context)
            scrollView.addView(layout, lp)
            val photoView = PhotoView(container.context)
            // Zoom ranges from 0.8x to 4x, animated over 350 ms.
            photoView.maximumScale = 4f
            photoView.minimumScale = 0.8f
            photoView.setZoomTransitionDuration(350)
            photoView.setOnViewTapListener { view, x, y ->
                currentView = view
                supportFinishAfterTransition()
            }
            val layoutParam = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT)
            layout.addView(photoView, layoutParam)
            return scrollView
        }

        override fun loadImage(scrollView: ScrollView?, position: Int) {
            val layout = (scrollView?.getChildAt(0) as ViewGroup).getChildAt(0) as PhotoView
            val imageBean = images?.get(position)
            imageBean?.apply {
                // Prefers the local file; otherwise Glide loads the URL, shows the same drawable
                // as placeholder, error and fallback, and caches everything on disk.
                if (imageBean.local?.path != null)
                    layout.loadThumbnailImage(
                        File(MediaPathHelper.getAvailableMediaPath(local)).absolutePath, DefaultImages.goodsCardBigPictureRes
                    )
                else
                    Glide.with(this@PhotoBrowserActivity).load(url).apply(RequestOptions().placeholder(DefaultImages.goodsCardBigPictureRes).error(DefaultImages.goodsCardBigPictureRes).fallback(DefaultImages.goodsCardBigPictureRes)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)).into(layout)
            }
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
            // Tracks the view ViewPager marks as primary, so onMapSharedElements uses the visible
            // page.
            if (`object` is View)
                currentView = `object`
        }

        override fun getCount(): Int {
            return images.size
        }

        override fun getItemPosition(`object`: Any): Int {
            // Forces every page to be recreated on notifyDataSetChanged, since a removal shifts
            // the indices of all later images.
            return PagerAdapter.POSITION_NONE
        }
    }

    private fun saveImagesToAlbum(urls: List<String>) {
        // The dialog is kept in a field so that both callbacks can dismiss it.
        loadingDialog2 = showLodingProgress("正在保存图片到相册")
        ShareService.saveImages(urls, this, object :
            SaveImagesCallback {
            override fun onError(e: Throwable) {
                loadingDialog2?.dismissQuietly()
                showContextToast("保存失败")
            }

            override fun onSuccess() {
                loadingDialog2?.dismissQuietly()
                showContextToast("已保存图片到相册")
            }
        })
    }

    private fun finishWithResult() {
        val intent = Intent()
        // The first image with isDefault == true, or -1 if there is none.
        val defaultImageIndex = images
            .indexOfFirst { it.isDefault == true }
        // Move the default image to the front unless only browsing
        if (-1 != defaultImageIndex && !justBrowse) {
            // This is a swap, not a shift: [A, B, C] with C as default becomes [C, B, A].
            Collections.swap(images, defaultImageIndex, 0)
        }

        // The caller reads the remaining images from "img_data" and the removed ones from
        // "delete_img".
        intent.putExtra("img_data", images)
        intent.putExtra("delete_img", deletedImages)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
