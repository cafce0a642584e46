/*
 * Themes the poster with the xpsj drawables: xpsj_1 and title layout style one go in the header,
 * and xpsj_2 and xpsj_3 go in the center and bottom.
 */
package com.kotlin.marketing.ui.goods.poster.posterfragment

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.marketing.R

class NewGoodsSalePosterFrament: BaseGoodsPosterFragment() {

    /**
     * The title layout is attached to the header and its tvTitle is returned; a null header
     * returns null, so no title is set.
     */
    override fun createTitleView(mContainerHeader: RelativeLayout?): TextView? {

        mContainerHeader?.setBackgroundResource(R.drawable.xpsj_1)
          var layoutInflater = LayoutInflater.from(activity)
          layoutInflater?.inflate(R.layout.layout_poster_title_style_one,mContainerHeader,true)

         return mContainerHeader?.findViewById(R.id.tvTitle)


    }
    override fun  styleContainerBottom(mContainerBottom: RelativeLayout?){
        mContainerBottom?.setBackgroundResource(R.drawable.xpsj_3)

    }
    override fun  styleContainerCenter(mContainerConter: ViewGroup?){
        mContainerConter?.setBackgroundResource(R.drawable.xpsj_2)
    }


}
