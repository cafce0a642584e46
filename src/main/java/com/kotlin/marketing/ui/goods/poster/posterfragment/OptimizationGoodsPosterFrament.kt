/*
 * Themes the poster with the yxhh drawables: yxhh_1 and title layout style four go in the header,
 * and yxhh_2 and yxhh_3 go in the center and bottom.
 */
package com.kotlin.marketing.ui.goods.poster.posterfragment

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.marketing.R

class OptimizationGoodsPosterFrament: BaseGoodsPosterFragment() {

    /**
     * After attaching title style four, the title background is replaced with the rectangle
     * drawable; a null header or missing tvTitle skips this and returns null.
     */
    override fun createTitleView(mContainerHeader: RelativeLayout?): TextView? {

        mContainerHeader?.setBackgroundResource(R.drawable.yxhh_1)
          var layoutInflater = LayoutInflater.from(activity)
        layoutInflater?.inflate(R.layout.layout_poster_title_style_four,mContainerHeader,true)
           var  tvTitle : TextView? = mContainerHeader?.findViewById(R.id.tvTitle)
             tvTitle?.setBackgroundResource(R.drawable.rectangle)
         return tvTitle


    }
    override fun  styleContainerBottom(mContainerBottom: RelativeLayout?){
        mContainerBottom?.setBackgroundResource(R.drawable.yxhh_3)

    }
    override fun  styleContainerCenter(mContainerConter: ViewGroup?){
        mContainerConter?.setBackgroundResource(R.drawable.yxhh_2)
    }


}
