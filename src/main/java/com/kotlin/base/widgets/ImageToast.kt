/*
 * A short, screen-centered toast whose custom view pairs a message with a drawable image. The
 * constructor inflates the layout and fills both views. The two setters look the views up again in
 * the kept root view to change the image or text afterwards.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.kotlin.base.R
import com.kotlin.base.widgets.toast.SafeToast

class ImageToast : SafeToast {

    private val rootView: View

    /**
     * img_id must be a drawable resource id, since it is passed straight to setImageResource.
     */
    constructor(context: Context, msg: CharSequence, img_id: Int) : super(context) {
        val mInflater = LayoutInflater.from(context)
        rootView = mInflater.inflate(R.layout.layout_toast_image, null)
        val toastMsg = rootView.findViewById<View>(R.id.toast_msg) as TextView
        val toastImg = rootView.findViewById<View>(R.id.toast_img) as ImageView
        toastMsg.text = msg
        toastImg.setImageResource(img_id)
        duration = LENGTH_SHORT
        setGravity(Gravity.CENTER, 0, 0)
        setView(rootView)
    }

    fun setToastImage(@DrawableRes drawable: Int) {
        val toastImg = rootView.findViewById<View>(R.id.toast_img) as ImageView
        toastImg.setImageResource(drawable)
    }

    fun setToastMessage(msg: String) {
        val toastMsg = rootView.findViewById<View>(R.id.toast_msg) as TextView
        toastMsg.text = msg
    }
}
