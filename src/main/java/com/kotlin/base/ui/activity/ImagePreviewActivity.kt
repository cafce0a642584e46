/*
 * Shows the image list from the ImagePreview singleton in a ViewPager with one PhotoView per page.
 * The start index is clamped to the list. A page change updates the "n/total" label, and a tap on
 * an image closes the screen. The download button takes the URL of the current page and builds a
 * file name from it. It then saves the file through FileUtils into the configured folder under the
 * app's pictures directory.
 */
package com.kotlin.base.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import cc.shinichi.library.ImagePreview
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.kotlin.base.R
import com.kotlin.base.common.ResultCallback
import com.kotlin.base.utils.FileUtils
import com.kotlin.base.utils.ToastUtils
import java.io.File

/**
 * 大图预览：显示 ImagePreview 里设置的图片列表（从 index 开始，可左右滑动、双指缩放，单击关闭），
 * 开启下载按钮时把当前图片保存到 folderName 目录。
 */
class ImagePreviewActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ImagePreviewActivity::class.java))
        }

        fun startPreview(context: Context) = start(context)
    }

    /**
     * A null list from ImagePreview is treated as empty, so the pager shows no pages.
     */
    private val images: List<String> by lazy { ImagePreview.getInstance().imageList ?: emptyList() }
    private val viewPager: ViewPager by lazy { findViewById<ViewPager>(R.id.viewPager) }
    private val indexText: TextView by lazy { findViewById<TextView>(R.id.tvIndex) }
    private val downloadButton: ImageView by lazy { findViewById<ImageView>(R.id.imgDownload) }

    override fun getLayoutResId(): Int = R.layout.activity_image_preview

    override fun initPreViews(savedInstanceState: Bundle?) {
        val preview = ImagePreview.getInstance()
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = images.size

            // instantiateItem returns the PhotoView itself, so the page key and the view are the
            // same object.
            override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val photo = PhotoView(container.context)
                photo.setOnClickListener { finish() }
                // Loading with the activity lets Glide stop the request when the activity is
                // destroyed.
                Glide.with(this@ImagePreviewActivity).load(images[position]).into(photo)
                container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                return photo
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showIndex(position)
        })
        // The index is clamped to the list: with 3 images an index of 5 becomes 2, and with no
        // images it becomes 0.
        val index = preview.index.coerceIn(0, maxOf(images.size - 1, 0))
        viewPager.currentItem = index
        showIndex(index)
        // The button is shown only when it is enabled and there is at least one image to save.
        downloadButton.visibility = if (preview.isShowDownButton && images.isNotEmpty()) View.VISIBLE else View.GONE
        // A resource id of 0 keeps the icon set in the layout.
        if (preview.downIconResId != 0) downloadButton.setImageResource(preview.downIconResId)
        downloadButton.setOnClickListener { saveCurrent() }
    }

    private fun showIndex(position: Int) {
        // Position 0 of 3 images shows "1/3".
        indexText.text = if (images.isEmpty()) "" else "${position + 1}/${images.size}"
    }

    private fun saveCurrent() {
        val url = images.getOrNull(viewPager.currentItem) ?: return
        // Falls back to internal storage when external storage is not available.
        val root = getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: filesDir
        // A null folderName saves directly into the root directory.
        val dir = File(root, ImagePreview.getInstance().folderName ?: "")
        if (!dir.exists()) dir.mkdirs()
        // The name is the last path part before any query: "a/b/c.jpg?w=1" gives "c.jpg", and a
        // URL ending in "/" gets a timestamp name.
        val name = url.substringAfterLast('/').substringBefore('?').ifEmpty { "${System.currentTimeMillis()}.png" }
        FileUtils.download(this, url, dir.absolutePath + File.separator, name, object : ResultCallback {
            override fun onSuccess() = ToastUtils.showMessage("图片已保存到${dir.absolutePath}")

            override fun onFailure() = ToastUtils.showMessage("图片保存失败")
        })
    }
}
