/*
 * Lets the user view, replace or clear a company board image and hands the outcome back to the
 * caller as an activity result. initPreData shows the first incoming board URL, or hides the reset
 * button when that list is empty, and keeps any incoming media that already have a crop path. The
 * change button asks for storage permission, opens an image picker with a fixed crop, and
 * onActivityResult returns the first picked item. The reset button returns an empty LocalMedia
 * instead. Both outcomes go under the boardListKey extra and finish the activity.
 */
package com.kotlin.usercenter.ui.company

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.permissions.Permission
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.GlideUtils
import com.kotlin.base.utils.pictureselector.ImageEngineFactory
import com.kotlin.base.utils.pictureselector.PictureCropEngine
import com.kotlin.base.utils.pictureselector.PictureEngines
import com.kotlin.base.utils.pictureselector.withPermissionListeners
import com.kotlin.usercenter.R
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia

/**
 *
desc：企业看板设置
 */
class CompanyBoardActivity : BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_company_board
    }

    override fun getTitleBar(): View? {
        return flBar
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        //修改企业看板
        intent?.apply {
            // A missing extra skips both branches, so the reset button keeps its layout state; an
            // empty list hides it, since there is no board to clear.
            getStringArrayListExtra(CompanyBoardActivity.boardListKey)?.apply {
                if (isNotEmpty()) {
                    Glide.with(this@CompanyBoardActivity).load(GlideUtils.getWidthResizedUrl(
                            get(0), imgBorad
                    )).into(imgBorad)
                } else {
                    tv_reset_Board.setVisibleOrGone(false, true)
                }
            }

        }
        intent?.apply {
            getParcelableArrayListExtra<LocalMedia>(boardSelectKey)?.apply {
                // Entries without a crop path are dropped, so only media that were already cropped
                // are kept.
                mediaList.addAll(filter { !it.cutPath.isNullOrEmpty() })
            }
        }
    }

    override fun initListeners() {
        tv_reset_Board.setClickAction {
            val intent = Intent()
            // An empty LocalMedia under the same key is the reset result, so the caller receives a
            // LocalMedia in both cases and must tell the two apart by its content.
            intent.putExtra(CompanyBoardActivity.boardListKey, LocalMedia())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        imgBack.setClickAction {
            finish()
        }
        tvChange_board.setClickAction {
            requestStoragePermission {
                if (it) {
                    // The crop box is fixed at 720:268 (about 2.69:1) and output is capped at 720
                    // x 268 pixels, so every returned board has the same shape; GIFs are excluded.
                    val uiRequest = PictureSelector.create(this).openGallery(SelectMimeType.ofImage()).withPermissionListeners()
                            .setImageEngine(ImageEngineFactory.createImageEngine()).setSandboxFileEngine(PictureEngines.uriTransformEngine)
                            .setCropEngine(PictureCropEngine().withAspectRatio(720f, 268f).withMaxResultSize(720, 268)
                                    .setHideBottomControls(true)).setSelectionMode(1).isPreviewImage(true).isGif(false)
                            .isOpenClickSound(false)
                    uiRequest.forResult(requestCode)
                } else {
                    showContextToast(Permission.DENIED_MESSAGE)
                }
            }
        }
    }

    /**
     * Matched in onActivityResult to route the picker's result back, so it must differ from any
     * other request code this activity uses.
     */
    val requestCode = 300
    var mediaList: MutableList<LocalMedia> = ArrayList()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                this.requestCode -> {
                    // The picker's list replaces mediaList wholesale, and its first element
                    // becomes the result sent back under boardListKey.
                    mediaList = PictureSelector.obtainSelectorList(data)
                    val intent = Intent()
                    intent.putExtra(boardListKey, mediaList[0])
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    companion object keys {

        private val EXTRA_BOARD_LIST = "boardList"
        /**
         *本地存的路径
         */
        private val EXTRA_BOARD_SELECT = "boardList_select"


        /**
         * Exposed through getters so callers use the same extra names; boardListKey carries a
         * string URL list into this activity but a single LocalMedia out of it.
         */
        val boardListKey get() = CompanyBoardActivity.EXTRA_BOARD_LIST
        val boardSelectKey get() = CompanyBoardActivity.EXTRA_BOARD_SELECT
    }

    private val flBar by lazy {
        findViewById<FrameLayout>(R.id.flBar)
    }

    private val tv_reset_Board by lazy {
        findViewById<TextView>(R.id.tv_reset_Board)
    }

    private val imgBack: ImageView by lazy {
        findViewById<ImageView>(R.id.imgBack)
    }

    private val tvChange_board: TextView by lazy {
        findViewById<TextView>(R.id.tvChange_board)
    }

    private val imgBorad: PhotoView by lazy {
        findViewById<PhotoView>(R.id.imgBorad)
    }

}
