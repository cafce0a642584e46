/*
 * A bottom-sheet dialog fragment that shows the main images and detail images of a JdGoods record
 * in two four-column grids, lets the user delete entries, and on save uploads every remaining
 * image before saving the goods. The arguments fill jdGoods, goodsBean and deleteImgIds, and
 * bindData turns jdGoods' URLs into ImageBean lists held by two GoodsImagesAdapter instances. On
 * save, uploadImages loads each image's bytes on an io thread and uploads them. Each uploaded path
 * is written back into the same ImageBean the adapter holds, so verifyData then copies the new
 * URLs into goodsBean before the presenter saves it. A successful save starts
 * GoodsImageUploadService and opens the edit screen, a duplicate-goods error can force a resave,
 * and loadAsyncData checks the company's remaining goods space.
 */
package com.kotlin.goodscenter.ui.create.jd

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.FullyGridLayoutManager
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.goods.ImageBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.JdGoods
import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.base.data.protocol.goods.edit.Resource
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceReq
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceResp
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.FileUtils
import com.kotlin.base.utils.GlideUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.HorizontalProgressDialog
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.base.widgets.ScrollInterceptScrollView
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.business.utils.FileUploadUtils
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsImagesAdapter
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsBottomDialogMvpFragment
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.service.GoodsImageUploadService
import com.kotlin.usercenter.ui.company.CompanySystemUsetInfoActivity
import com.luck.picture.lib.entity.LocalMedia
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.internals.AnkoInternals

/**
 * The views are looked up in initViews and read in initView, so initViews must run first, and
 * initView's bindData reads jdGoods, so initData must run before initView.
 */
class ImportJdGoodsPicturesDialogFragment : BaseGoodsBottomDialogMvpFragment() {

    companion object Factory {

        const val TAG = "ImportJdGoodsDialog"

        /**
         * A null bean or goodsEditBean is left out of the bundle, so initData keeps its defaults
         * (null jdGoods, an empty GoodsEditBean); deleteImgIds is always stored.
         */
        fun newInstance(
            bean: JdGoods?,
            goodsEditBean: GoodsEditBean?,
            deleteImgIds: ArrayList<Long>
        ): ImportJdGoodsPicturesDialogFragment {
            val goodsDialog = ImportJdGoodsPicturesDialogFragment()
            val bundle = Bundle()
            if (bean != null)
                bundle.putSerializable("goods", bean)
            if (goodsEditBean != null)
                bundle.putSerializable("goodsEditBean", goodsEditBean)
            bundle.putSerializable("deleteImgIds", deleteImgIds)
            goodsDialog.arguments = bundle
            return goodsDialog
        }
    }

    /**
     * The only source of image URLs for both grids; when it is null or holds only empty URLs,
     * bindData hides both sections.
     */
    var jdGoods: JdGoods? = null
    var backMethod: (() -> Unit)? = null
    /**
     * Set to true by both onAttach overloads and never reset here.
     */
    var isAttached = false
    /**
     * Created in initView; uploadImages sets its total and advances it per uploaded file, then
     * dismisses it on success or failure.
     */
    var progressDialog: HorizontalProgressDialog? = null
    private lateinit var layoutButtonCreate: LinearLayout
    private lateinit var btnSave: Button
    private lateinit var btnCancel: Button
    private lateinit var scrollView: ScrollInterceptScrollView
    lateinit var rvImageTextDetailAdapter: GoodsImagesAdapter
    lateinit var rvGoodsImageAdapter: GoodsImagesAdapter
    private lateinit var layoutImageTextDetail: LinearLayout
    private lateinit var rvImageTextDetail: RecyclerView

    /**
     * Filled by verifyData and by the forced-resave path, then sent to saveGoods; replaced by the
     * "goodsEditBean" argument when one is given.
     */
    @Volatile
    var goodsBean = GoodsEditBean()

    private lateinit var layoutGoodsImage: LinearLayout
    private lateinit var rvGoodsImage: RecyclerView

    private lateinit var layoutTitle: LinearLayout
    private lateinit var btnReImport: Button
    private lateinit var tvTitle: TextView

    private lateinit var image_close: ImageView

    /**
     * Passed through unchanged to GoodsImageUploadService under the "delete_imgs" extra.
     */
    var deleteImgIds: ArrayList<Long> = ArrayList()


    /**
     * The progress total is the sum of both grids, e.g. 2 main images and 3 detail images give a
     * total of 5.
     */
    private fun uploadImages(method: () -> Unit) {
        // 上传图片
        progressDialog?.updateProgress(0, rvGoodsImageAdapter.images.size + rvImageTextDetailAdapter.images.size)
        // Observable.just(1) observed on Schedulers.io only moves the subscribe block onto an io
        // thread, so loading each image's bytes does not run on the main thread.
        Observable.just(1).observeOn(Schedulers.io())
            .subscribe {
                try {
                    // Main images are added first and detail images after, so byte indexes 0 to
                    // m-1 are main images and m onward are detail images.
                    val imgFilePathList = ArrayList<String>()
                    val imgByteArrayList = ArrayList<ByteArray>()
                    val uploadByteIndexImageBeanMap = HashMap<Int, ImageBean>()
                    val resultIndexImagePath = HashMap<Int, String>()
                    // 上传主图
                    rvGoodsImageAdapter.images.forEach { item ->
                        imgFilePathList.add(item.url ?: "")
                        imgByteArrayList.add(
                            GlideUtils.loadBitmapByteArray(
                                BaseApplication.context,
                                item.url ?: ""
                            )
                        )
                        // Maps each byte-array index to the ImageBean it came from, so the upload
                        // callback's pos can update that bean's url in place.
                        uploadByteIndexImageBeanMap[imgByteArrayList.lastIndex] = item
                    }
                    // 图文详情
                    rvImageTextDetailAdapter.images.forEach { item ->
                        imgFilePathList.add(item.url ?: "")
                        imgByteArrayList.add(
                            GlideUtils.loadBitmapByteArray(
                                BaseApplication.context,
                                item.url ?: ""
                            )
                        )
                        // This index continues from the main images, e.g. with 2 main images the
                        // first detail image is index 2.
                        uploadByteIndexImageBeanMap[imgByteArrayList.lastIndex] = item
                    }

                    FileUploadUtils.uploadByteArrays(BaseApplication.context, imgFilePathList, imgByteArrayList,
                        object : FileUploadUtils.UploadListener {
                            // Writing the uploaded path into the shared ImageBean changes the
                            // adapter's own item, which is how getResourceAfterEdit and
                            // getPicturesDetail later see the uploaded URLs.
                            override fun onFileUploaded(path: String, pos: Int, alreadyUploadCount: Int) {
                                progressDialog?.updateProgress(pos + 1, alreadyUploadCount)
                                resultIndexImagePath[pos] = path
                                uploadByteIndexImageBeanMap[pos]?.url = path
                                // The callback is run only when pos + 1 equals alreadyUploadCount,
                                // e.g. pos 4 with a count of 5; the progress dialog is dismissed
                                // first.
                                if (pos + 1 == alreadyUploadCount) {
                                    // 所有图片采集成功。
                                    progressDialog?.dismissQuietly()
                                    method()
                                }
                            }

                            // On a failure, a retry dialog is shown, and confirming calls
                            // uploadImages again with the same callback, which rebuilds and
                            // uploads every image still in the grids from index 0.
                            override fun onUploadFailed(pos: Int, alreadyUploadCount: Int) {
                                progressDialog?.dismissQuietly()
                                RedTipDialog
                                    .create(context, "图片采集不成功，是否重试？", null, object : RedTipDialog.ConfirmCallback {
                                        override fun onConfirm(dailog: RedTipDialog, text: String?) {
                                            uploadImages(method)
                                            dailog.dismiss()
                                        }

                                        override fun onCancel(dailog: RedTipDialog) {
                                            dailog.dismiss()
                                        }
                                    }, true, null, 3, "重试")
                                    .show()
                            }
                        })

                } catch (e: Exception) {
                    // Any exception while building the lists or starting the upload ends here with
                    // a toast, so the save callback is not called.
                    ToastUtils.showMessage("图片采集不成功")
                }
            }
    }

    /**
     * Both grids show only when jdGoods has at least one non-empty URL of that kind; otherwise
     * their layout is gone and the adapter keeps its previous list.
     */
    private fun bindData() {
        if (jdGoods?.mainImages?.filter { !it.isNullOrEmpty() }?.isNotEmpty() == true) {
            layoutGoodsImage.setVisibleOrGone(true)
            // Main images come from getResource, which is capped at 9 and marks index 0 as the
            // default; the ids are null because Resource is built with a null id.
            var imageList = getResource()?.map { resource -> ImageBean(resource.id, resource.url, FileUtils.getNameFromUrl(resource.url), resource.isDefault) }
            rvGoodsImageAdapter.images = imageList as ArrayList<ImageBean>
            rvGoodsImageAdapter.notifyDataSetChanged()
        } else {
            layoutGoodsImage.setVisibleOrGone(false)
        }
        if (jdGoods?.detailImages?.filter { !it.isNullOrEmpty() }?.isNotEmpty() == true) {
            layoutImageTextDetail.setVisibleOrGone(true)
            var imageList = jdGoods?.detailImages?.filter { !it.isNullOrEmpty() }?.take(20)?.mapIndexed { index, it ->
                var url = if (it.startsWith("http")) it else "https://${it}"
                // The id is the URL's hashCode, so two identical URLs get the same id; only index
                // 0 is flagged as default.
                ImageBean(url.hashCode().toLong(), url, FileUtils.getFileName(url), index == 0)
            }
            rvImageTextDetailAdapter.images = imageList as ArrayList<ImageBean>
            rvImageTextDetailAdapter.notifyDataSetChanged()
        } else {
            layoutImageTextDetail.setVisibleOrGone(false)
        }
    }

    /**
     * Each argument is read only if present, so missing keys keep the field defaults.
     */
    override fun initData() {
        super.initData()
        arguments?.getSerializable("goods")?.also { this.jdGoods = it as JdGoods }
        arguments?.getSerializable("goodsEditBean")?.also { goodsBean = it as GoodsEditBean }
        arguments?.getSerializable("deleteImgIds")?.also { this.deleteImgIds = it as ArrayList<Long> }

    }

    /**
     * Creates the progress dialog and both adapters, then binds data; jdGoods must already be set
     * by initData.
     */
    override fun initView() {
        progressDialog = HorizontalProgressDialog.createDialog("图片上传中", activity, false)
        image_close.setOnClickListener { onCloseClick(it) }
        btnReImport.setOnClickListener { onReImportClick(it) }
        rvImageTextDetailAdapter = GoodsImagesAdapter(BaseApplication.context,
            object : GoodsImagesAdapter.OnAddPicClickListener {
                override fun onAddPicClick() {
                    //do nothing
                }

                // Deleting removes the very ImageBean from the adapter's list, so a later upload
                // and save skip that image.
                override fun onDeletePic(imageBean: ImageBean, position: Int) {
                    rvImageTextDetailAdapter.images.remove(imageBean)
                    rvImageTextDetailAdapter.notifyItemRemoved(position)
                }
            }, false, R.layout.gv_goods_image_small)
        // Turned off only for the detail grid; the main grid keeps the adapter's own default.
        rvImageTextDetailAdapter.defaultFirst = false
        rvImageTextDetail.layoutManager = FullyGridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false)
        rvImageTextDetail.adapter = rvImageTextDetailAdapter

        rvGoodsImageAdapter = GoodsImagesAdapter(BaseApplication.context,
            object : GoodsImagesAdapter.OnAddPicClickListener {
                override fun onAddPicClick() {
                    //do nothing
                }

                override fun onDeletePic(imageBean: ImageBean, position: Int) {
                    rvGoodsImageAdapter.images.remove(imageBean)
                    rvGoodsImageAdapter.notifyItemRemoved(position)
                }
            }, false, R.layout.gv_goods_image_small)
        rvGoodsImage.layoutManager = FullyGridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false)
        rvGoodsImage.adapter = rvGoodsImageAdapter
        bindViewAndData()
    }

    private fun bindViewAndData() {
        bindData()
    }

    /**
     * Returns null instead of an empty list when every detail image was deleted, so
     * goodsBean.content becomes null.
     */
    private fun getPicturesDetail(): java.util.ArrayList<String?>? {
        val list = rvImageTextDetailAdapter.images.map { it.url }
        return if (list.isEmpty()) null else list as java.util.ArrayList<String?>
    }
    /**
     * Empty URLs are filtered before indexing, so the 9-image cap and the default flag on index 0
     * count only non-empty URLs.
     */
    private fun getResource(): java.util.ArrayList<Resource>? {
        val list = ArrayList<Resource>()
        jdGoods?.mainImages?.filter { !it.isNullOrEmpty() }?.forEachIndexed { index, it ->
            if (index < 9)
                list.add(Resource(null, index == 0, if (it.startsWith("http")) it else "https://${it}"))
        }
        return if (list.isEmpty()) null else list
    }


    /**
     * Built from the main grid after edits, so the first remaining image becomes the default, e.g.
     * deleting the first of three makes the former second image the default.
     */
    private fun getResourceAfterEdit(): java.util.ArrayList<Resource>? {
        val list = ArrayList<Resource>()
        rvGoodsImageAdapter.images.forEachIndexed { index, it ->
            list.add(Resource(null, index == 0, it.url))
        }
        return if (list.isEmpty()) null else list
    }

    /**
     * Both buttons close the tip and this fragment; onCancel also opens the company usage screen
     * with the cached company id when one exists.
     */
    private fun showGoodsNoSpaceDialog() {
        InputTipDialog
            .create(
                activity, "您的商品数量已达到上限\n不能再上传商品", null
                , object : InputTipDialog.InputTipListener {
                    override fun onCancel(dailog: InputTipDialog) {
                        dailog.dismiss()
                        dismiss()
                        AccountInfoCache.getAccountInfo()?.companyId?.let {
                            AnkoInternals.internalStartActivity(
                                requireActivity(),
                                CompanySystemUsetInfoActivity::class.java,
                                arrayOf<Pair<String, Any?>>("COMPANYINFOBEANId" to it.toLong())
                            )
                        }
                    }

                    override fun onConfirm(dailog: InputTipDialog, text: String?) {
                        dailog.dismiss()
                        dismiss()
                    }

                }, false, "知道了", "查看使用情况"
            ).show()
    }

    /**
     * On confirm the action runs before the tip is dismissed; cancel only dismisses the tip.
     */
    private fun showTipDialog(tip: String?, method: () -> Unit) {
        RedTipDialog
            .create(context, "${tip}", null, object : RedTipDialog.ConfirmCallback {
                override fun onConfirm(dailog: RedTipDialog, text: String?) {
                    method()
                    dailog.dismiss()
                }

                override fun onCancel(dailog: RedTipDialog) {
                    dailog.dismiss()
                }
            }, true)
            .show()
    }

    /**
     * Repackages both grids for GoodsImageUploadService: detail URLs become LocalMedia paths, and
     * main Resources become ImageBeans with ids and default flags kept. Both lists go as intent
     * extras with the goods id, name, deleted ids and FileUploadUtils.tokenResult.
     */
    private fun startAsyTask(goodsId: String, goodsName: String) {
        val selectContentList = java.util.ArrayList<LocalMedia>()
        getPicturesDetail()?.forEach {
            val mediaUrl = LocalMedia()
            mediaUrl.path = it
            selectContentList.add(mediaUrl)
        }
        val selectList = java.util.ArrayList<ImageBean>()
        getResourceAfterEdit()?.forEach {
            selectList.add(ImageBean(it.id, it.url, FileUtils.getNameFromUrl(it.url), it.isDefault))
        }

        // Nothing is started when the fragment is no longer attached to an activity.
        activity?.let {
            AnkoInternals.internalStartService(
                it, GoodsImageUploadService::class.java, arrayOf<Pair<String, Any?>>(
                    "SELECTLIST" to selectList
                    , "SELECTCONTENTLIST" to selectContentList
                    , "delete_imgs" to deleteImgIds
                    , "GOODSID" to goodsId
                    , "GOODSNAME" to goodsName
                    , "UploadTokenResult" to FileUploadUtils.tokenResult
                )
            )
        }
    }

    /**
     * After confirmation, re-import happens only when the hosting context implements
     * JdGoodsImportCallback; this fragment is dismissed before the host is asked to import again.
     */
    private fun onReImportClick(view: View) {
        RedTipDialog
            .create(context, "如果导入的图片信息和京东上的不一致，可以重新导入", null, object : RedTipDialog.ConfirmCallback {
                override fun onConfirm(dailog: RedTipDialog, text: String?) {
                    dailog.dismiss()
                    when (val parent = context) {
                        is JdGoodsImportCallback -> {
                            dismiss()
                            // 重新导入
                            parent.importJdGoodsPictures()
                        }
                    }

                }

                override fun onCancel(dailog: RedTipDialog) {
                    dailog.dismiss()
                }
            }, true, null, 3, "重新导入")
            .show()
    }

    /**
     * Without a cached company id no request is made, so the no-space dialog can never appear.
     */
    override fun loadAsyncData() {
        AccountInfoCache.getAccountInfo()?.companyId?.let {
            mPresenter?.loadAliOssSpace(
                "web/manager-srv/v0/company/SystemResourceUsage",
                CommonAliOssSpaceReq(it.toLong())
            )
        }
    }

    override fun initViews(view: View) {
        image_close = view.findViewById(R.id.image_close)
        tvTitle = view.findViewById(R.id.tvTitle)
        btnReImport = view.findViewById(R.id.btnReImport)
        layoutTitle = view.findViewById(R.id.layoutTitle)
        rvGoodsImage = view.findViewById(R.id.rvGoodsImage)
        layoutGoodsImage = view.findViewById(R.id.layoutGoodsImage)
        rvImageTextDetail = view.findViewById(R.id.rvImageTextDetail)
        layoutImageTextDetail = view.findViewById(R.id.layoutImageTextDetail)
        scrollView = view.findViewById(R.id.mScrollView)
        btnCancel = view.findViewById(R.id.btnCancel)
        btnSave = view.findViewById(R.id.btnSave)
        layoutButtonCreate = view.findViewById(R.id.button_create)
    }

    /**
     * Both the Activity and the Context overloads of onAttach set the same flag.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        isAttached = true
    }

    /**
     * Results are filtered by request path; only a response with hasGoodsSpace false shows the
     * no-space dialog.
     */
    override fun onCommonAliOssSpaceRespResult(path: String, result: CommonAliOssSpaceResp) {
        if (path == "web/manager-srv/v0/company/SystemResourceUsage") {
            if (!result.hasGoodsSpace) {
                showGoodsNoSpaceDialog()
            }
        }
    }

    /**
     * Handles only the save path: it starts the upload service first, then, when goodsId is
     * non-null, opens the edit screen in MODE_EDIT after 300 ms and finishes the host activity and
     * this dialog.
     */
    override fun onCommonGoodsEditResult(path: String, result: GoodsEditBean) {
        if (path == "web/goods-srv/v1/Goods/Save") {
            startAsyTask(result.goodsId.toString(), result.goodsName.toString())
            result.goodsId?.let {
                it.toLong()
                //跳转到新增商品详情页
                postDelayed(300L) {
                    AnkoInternals.internalStartActivity(
                        requireActivity(),
                        GoodsCreateOrEditActivity::class.java,
                        arrayOf<Pair<String, Any?>>(
                            "GOODSBEAN" to GoodsDetailBean(
                                goodsId = result.goodsId
                            ), "GOODS_BEAN_FROM" to GoodsCreateOrEditActivity.MODE_EDIT
                        )
                    )
                    activity?.finish()
                    dismiss()
                }
            }
        }
    }

    /**
     * For this one error code, a confirm tip offers a forced resave; the server message is shown
     * when present and the fixed text otherwise. Whatever the code, the base handler's result is
     * returned.
     */
    override fun onCommonInterceptorHandleError(
        errorMsg: String?,
        tag: String?,
        errorCode: Long?,
        exception: Throwable?
    ): Boolean {
        if (errorCode?.toLong() == 110001464L) {
            showTipDialog(
                errorMsg
                    ?: "该商品的名称或货号已存在，确认继续添加该商品？"
            ) {
                // The forced resave clears resources and sends forceSave = 1; the skus list is
                // trimmed to its first entry only when there are no attrs, e.g. three skus with
                // empty attrs become one.
                goodsBean.resources = null
                goodsBean.skus?.let {
                    if (goodsBean.attrs.isNullOrEmpty() && it.size > 1) {
                        val sku = it[0]
                        it.clear()
                        it.add(sku)
                    }
                }
                goodsBean.forceSave = 1
                mPresenter.saveGoods("web/goods-srv/v1/Goods/Save", goodsBean)
            }
        }
        return super.onCommonInterceptorHandleError(errorMsg, tag, errorCode, exception)
    }

    /**
     * mWindow may be null, in which case gravity, animation and size are left unchanged.
     */
    override fun onStart() {
        super.onStart()
        mWindow?.run {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomAnimation)
            // The dialog fills the width, sits at the bottom and is 520dp high.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getHeight())
        }
    }

    override fun setListener() {
        super.setListener()
        btnSave.setOnClickListener { onSaveClick(it) }
        btnCancel.setOnClickListener { onCancelClick(it) }
    }

    /**
     * The upload must finish first, because the save reads the uploaded URLs that uploadImages
     * wrote back into the adapters' ImageBeans.
     */
    private fun onSaveClick(view: View) {
        uploadImages {
            // 图片上传完上再信息完全之后,上传最后的后台
            if (verifyData()) {
                mPresenter.saveGoods("web/goods-srv/v1/Goods/Save", goodsBean)
            }
        }
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    /**
     * Copies the edited grids into goodsBean and always returns true, so the save in onSaveClick
     * always proceeds after a successful upload.
     */
    fun verifyData(): Boolean {
        goodsBean.resources = getResourceAfterEdit()
        goodsBean.content = getPicturesDetail() as java.util.ArrayList<String>?
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        isAttached = true
    }

    /**
     * Converts 520 dp to pixels through DisplayUtils for the window height set in onStart.
     */
    fun getHeight(): Int {
        return DisplayUtils.dpToPx(520f)
    }

    /**
     * The builder may be null, in which case nothing is injected and mPresenter is not set here.
     */
    override fun inject(builder: GoodsActivityComponent?) {
        builder?.injectImportJdGoodsPicturesDialogFragment(this)
    }


    fun isOpenAsyncLoadLayout(): Boolean {
        return true
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_import_jd_goods_pictures
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
    }

}
