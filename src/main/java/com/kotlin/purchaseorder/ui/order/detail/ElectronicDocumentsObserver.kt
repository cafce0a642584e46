/*
 * Handles the electronic-documents request result. On success it hides the loading indicator and
 * opens the documents screen with the order id, order type, image URLs and a fixed print type of
 * 1. On error it hides the loading indicator and shows the error.
 */
package com.kotlin.purchaseorder.ui.order.detail

import android.content.Intent
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.ordercenter.data.protocol.order.GetElectronicDocumentsResult

class ElectronicDocumentsObserver(private val activity: OrderDetailActivity, private val orderType: Int
    ) : SimpleObserver<GetElectronicDocumentsResult>() {
        override fun onNext(result: GetElectronicDocumentsResult) {
            activity.hideLoading()
            val intent = Intent().apply {
                // The target is given as a class-name string, so it is resolved only at runtime.
                setClassName(activity, "com.kotlin.ordercenter.ui.order.detail.ElectronicDocumentsActivity")
                putExtra("orderId", activity.orderId)
                putExtra("orderType", orderType)
                // A null image list becomes an empty list, so the "imageUrls" extra is always
                // present.
                putStringArrayListExtra("imageUrls", result.images as ArrayList<String>? ?: ArrayList())
                putExtra("printOrderType", 1)
            }
            activity.startActivity(intent)
        }
        override fun onError(e: Throwable) {
            activity.hideLoading()
            ErrorUtils.showError(e)
        }
    }
