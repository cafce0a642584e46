/*
 * Binds order attachment rows: it shows the file name, switches the fail icon, progress bar,
 * re-upload link and view button by upload status, and uses one adapter-wide switch for the delete
 * button.
 */
package com.kotlin.ordercenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.data.protocol.order.Attachment

class OrderAttachmentAdapter : BaseQuickAdapter<Attachment, BaseViewHolder>(R.layout.item_rv_order_attachment) {
    var deleteVisible = true
    override fun convert(helper: BaseViewHolder, item: Attachment) {
        helper.setText(R.id.tvFileName, item.filename)
        // Clicks on view, delete and re-upload go to the adapter's child click listener, so the
        // host tells them apart by view id.
        helper.addOnClickListener(R.id.imgViewViewAttachment, R.id.imgViewDelete, R.id.tvReUpload)
        // A null status is treated as uploaded, so only the view button shows; a status matching
        // neither constant leaves these views as the recycled row last set them.
        when (item.uploadStatus) {
            null -> {
                helper.setGone(R.id.imgViewUploadFail, false)
                helper.setGone(R.id.progressBar, false)
                helper.setGone(R.id.tvReUpload, false)
                helper.setGone(R.id.imgViewViewAttachment, true)
            }
            Attachment.UPLOAD_STATUS_UPLOADING -> {
                helper.setGone(R.id.imgViewUploadFail, false)
                helper.setGone(R.id.progressBar, true)
                helper.setGone(R.id.tvReUpload, false)
                helper.setGone(R.id.imgViewViewAttachment, false)
            }
            Attachment.UPLOAD_STATUS_UPLOAD_FAIL -> {
                helper.setGone(R.id.imgViewUploadFail, true)
                helper.setGone(R.id.progressBar, false)
                helper.setGone(R.id.tvReUpload, true)
                helper.setGone(R.id.imgViewViewAttachment, false)
            }

        }
        // Applies to every row whatever its status; set deleteVisible before binding, or notify
        // the adapter after changing it.
        helper.setGone(R.id.imgViewDelete, deleteVisible)
    }

}
