/*
 * Themes the poster with the xsms drawables: xsms_1 and title layout style five go in the header,
 * and xsms_2 and xsms_3 go in the center and bottom.
 */
package com.kotlin.marketing.ui.goods.poster.posterfragment

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.marketing.R

class TimeLimitGoodsPosterFrament: BaseGoodsPosterFragment() {

    /**
     * The title layout is attached to the header and its tvTitle is returned; a null header
     * returns null, so no title is set.
     */
    override fun createTitleView(mContainerHeader: RelativeLayout?): TextView? {

        mContainerHeader?.setBackgroundResource(R.drawable.xsms_1)
          var layoutInflater = LayoutInflater.from(activity)
          layoutInflater?.inflate(R.layout.layout_poster_title_style_five,mContainerHeader,true)

         return mContainerHeader?.findViewById(R.id.tvTitle)


    }
    override fun  styleContainerBottom(mContainerBottom: RelativeLayout?){
        mContainerBottom?.setBackgroundResource(R.drawable.xsms_3)

    }
    override fun  styleContainerCenter(mContainerConter: ViewGroup?){
        mContainerConter?.setBackgroundResource(R.drawable.xsms_2)
    }


}
