/*
 * Themes the poster with the rxsp drawables: rxsp_1 and title layout style four go in the header,
 * and rxsp_2 and rxsp_3 go in the center and bottom.
 */
package com.kotlin.marketing.ui.goods.poster.posterfragment

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.marketing.R

class HotProductGoodsPosterFrament: BaseGoodsPosterFragment() {

    /**
     * After attaching title style four, the title gets a fixed parsed background color and white
     * text; a null header or missing tvTitle skips this styling and returns null.
     */
    override fun createTitleView(mContainerHeader: RelativeLayout?): TextView? {
        mContainerHeader?.setBackgroundResource(R.drawable.rxsp_1)
         var layoutInflater = LayoutInflater.from(activity)
        layoutInflater?.inflate(R.layout.layout_poster_title_style_four,mContainerHeader,true)
            var tvTitle :TextView? = mContainerHeader?.findViewById(R.id.tvTitle)
                  tvTitle?.setBackgroundColor(Color.parseColor("#FF2F3F"))
                  tvTitle?.setTextColor( tvTitle.resources.getColor(R.color.white))
         return tvTitle


    }
    override fun  styleContainerBottom(mContainerBottom: RelativeLayout?){
        mContainerBottom?.setBackgroundResource(R.drawable.rxsp_3)

    }
    override fun  styleContainerCenter(mContainerConter: ViewGroup?){
        mContainerConter?.setBackgroundResource(R.drawable.rxsp_2)
    }


}
