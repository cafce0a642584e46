/*
 * Shows an anchored popup with a single-choice list of SimpleListItem entries in a RecyclerView.
 * The with* and addOffset methods set fields and return the same instance, so calls can be
 * chained. initPopupContent reads the chosen layout and the current mDataList once, fills a
 * CommonItemChooseAdapter with the list, and preselects the first item already marked as selected.
 * A tap on an item whose select flag is true is passed to the ItemClickListener, and the popup
 * then closes if autoDismiss is set.
 */
package com.kotlin.base.widgets.itemview.spinnerselect

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.R
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.adapter.CommonItemChooseAdapter
import com.kotlin.base.data.protocol.SimpleListItem
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.animator.TranslateAnimator
import com.lxj.xpopup.core.AttachPopupView
import com.lxj.xpopup.enums.PopupAnimation

class CommomSelectListPopuView(context: Context):AttachPopupView(context) {

    /**
     * Zero means no custom layout, so getImplLayoutId returns the default attach-list layout. Any
     * layout supplied must hold a RecyclerView with id recyclerView, or the list setup in
     * initPopupContent is skipped.
     */
    protected var bindLayoutId: Int = 0
    var mRecyclerView: RecyclerView? = null

    var mDataList:List<SimpleListItem>? = null

    var mItemClickListener: ItemClickListener? = null

    override fun getImplLayoutId(): Int {
       if (bindLayoutId == 0){
           return R.layout._xpopup_attach_impl_list
       }else{
           return bindLayoutId
       }
    }

    /**
     * Returns this so the call can be chained with the with* builders.
     */
    fun addOffset(offsetX:Int,offsetY:Int):CommomSelectListPopuView{
        // Offsets add to the current values: calling addOffset(10, 0) twice shifts defaultOffsetX by 20.
        defaultOffsetX += offsetX
        defaultOffsetY += offsetY
        return this
    }

    override fun getMaxWidth(): Int {
        val mMaxWidht = popupInfo.maxWidth
        if (mMaxWidht == 0){
            // Zero from popupInfo.maxWidth falls back to 80% of the default width, truncated; for example, 1001
            // becomes 800.
            return (super.getMaxWidth()*0.8f).toInt()
        }else{
            return mMaxWidht
        }
    }

    // Slide in from below when the popup opens upwards, otherwise from above
    override fun getPopupAnimator(): PopupAnimator {
        return TranslateAnimator(popupImplView,
            if (isShowUp) PopupAnimation.TranslateFromBottom else PopupAnimation.TranslateFromTop)
    }

    /**
     * Replaces the default popup background with this project's drawable shape.
     */
    override fun getPopupBackground(): Drawable {
        return context.resources.getDrawable(R.drawable.sprinner_popu_bag_shape)
    }

    override fun initPopupContent() {
        super.initPopupContent()

        // findViewById gives null when the layout lacks this id, and the ?. calls below then do
        // nothing.
        mRecyclerView = findViewById<RecyclerView>(R.id.recyclerView)

        var mAdapter = CommonItemChooseAdapter(context)

        mRecyclerView?.layoutManager = LinearLayoutManager(context)

        mRecyclerView?.adapter = mAdapter

        // The adapter gets the list as it is at this point. Assigning mDataList later does not
        // update this adapter.
        mAdapter.setData(mDataList)

        // Preselect the first item that is already marked as selected
        mDataList?.apply {
            mDataList?.firstOrNull { it.select == true }?.let {
                mAdapter.updateSelection(it)
            }
        }

        mAdapter.setClickListenerNonNull(object :
            BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
            override fun onItemClick(data: SimpleListItem?, position: Int) {
                // Taps on items whose select flag is false are ignored. They neither reach the
                // listener nor close the popup.
                if (data?.select!!){
                    data?.apply {
                        mItemClickListener?.onItemClick(this,position)
                    }

                    // The popup closes only after the listener has been called.
                    if (popupInfo.autoDismiss){
                        dismiss()
                    }
                }
            }
        })

    }




    fun withLayoutId(layoutId:Int):CommomSelectListPopuView{
        this.bindLayoutId = layoutId
        return this
    }

    /**
     * The list is only stored here and is read when initPopupContent runs. A null list gives the
     * adapter null and preselects nothing.
     */
    fun withDataList(list:List<SimpleListItem>?):CommomSelectListPopuView{
        this@CommomSelectListPopuView.mDataList = list
        return this
    }

    fun withItemClickListener(listener:ItemClickListener):CommomSelectListPopuView{
        this@CommomSelectListPopuView.mItemClickListener = listener
        return this
    }

    /**
     * Receives a non-null item together with its adapter position.
     */
    interface ItemClickListener{
        fun onItemClick(data:SimpleListItem,position:Int)
    }


}
