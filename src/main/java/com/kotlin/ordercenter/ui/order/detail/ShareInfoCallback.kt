/*
 * Takes the share info result and hands it to WxShareManager as mini-program share data. The data
 * has a fixed title, the server's shareParams and the cover bitmap that an earlier stream step
 * stored in the shared Ref, which may be null. Errors are shown through ErrorUtils.
 */
package com.kotlin.ordercenter.ui.order.detail

import android.graphics.Bitmap
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.business.data.share.MiniShareData
import com.kotlin.ordercenter.data.protocol.order.GetEletronicDocumentsShareInfoResult
import kotlin.jvm.internal.Ref
import sharing.WxShareManager

internal class ShareInfoCallback(private val coverBitmap: Ref.ObjectRef<Bitmap>) : SimpleObserver<GetEletronicDocumentsShareInfoResult>() {

    override fun onNext(result: GetEletronicDocumentsShareInfoResult) {
        WxShareManager.shareMiniData(MiniShareData().apply {
            title = "电子单据"
            corverImgBitmap = coverBitmap.element
            shareParams = result.shareParams
        })
    }

    override fun onError(e: Throwable) {
        ErrorUtils.showError(e)
    }
}
