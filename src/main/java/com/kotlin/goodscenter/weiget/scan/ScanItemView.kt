/*
 * Shows one group of scanned barcodes as a unit-name heading followed by a swipeable list of those
 * barcodes. renderBarcodeLists stores the group in mBarcodeLists, rebuilds the child views from
 * it, and resolves the heading by matching the group's unitRef against
 * BaseUnitTabLayout.goodsUnitList. Swiping an item right reveals a single menu item. Tapping it
 * removes that barcode from the stored group and calls renderBarcodeLists again, so the whole
 * view, including a new recycler view, is rebuilt from the changed list.
 */
package com.kotlin.goodscenter.weiget.scan

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.kotlin.base.data.protocol.goods.edit.Barcode
import com.kotlin.base.data.protocol.goods.edit.BarcodeLists
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.ScanItemAdapter
import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class ScanItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    var mAdapter: ScanItemAdapter? = null
    private val swipeMenuCreator = ScanItemMenuCreator()
    /**
     * The menu creator and this listener are each built once per view and shared by every recycler
     * view that renderBarcodeLists creates.
     */
    private val itemMenuClickListener = OnItemMenuClickListener { menuBridge, position ->
        removeBarcode(menuBridge, position)
    }

    var mBarcodeLists: BarcodeLists? = null

    init {
        orientation = VERTICAL
    }

    fun renderBarcodeLists(barcodeLists: BarcodeLists?) {
        // A null argument returns without touching the current children or mBarcodeLists.
        // Otherwise all children are removed before anything is added.
        barcodeLists?.let {
            this.mBarcodeLists = barcodeLists
            removeAllViews()
            barcodeLists.barcodes?.let{ barcodes ->
                val textView = TextView(context)
                // unitRef picks an index into goodsUnitList: the zero path maps to index 0, the
                // one path to 1, and the two path to 2. Each case is size-checked, so with a
                // two-unit list the two path yields null, and any other ref also yields null.
                val unityText = barcodeLists?.unitRef?.let{ ref ->
                    when (ref) {
                        BaseUnitTabLayout.getPathUnitZero() -> {
                            if (!BaseUnitTabLayout.goodsUnitList.isEmpty()) {
                                BaseUnitTabLayout.goodsUnitList[0].unitName
                            } else {
                                null
                            }
                        }
                        BaseUnitTabLayout.getPathUnitOne() -> {
                            if (BaseUnitTabLayout.goodsUnitList.size > 1) {
                                BaseUnitTabLayout.goodsUnitList[1].unitName
                            } else {
                                null
                            }
                        }
                        BaseUnitTabLayout.getPathUnitTwo() -> {
                            if (BaseUnitTabLayout.goodsUnitList.size > 2) {
                                BaseUnitTabLayout.goodsUnitList[2].unitName
                            } else {
                                null
                            }
                        }
                        else -> {
                            null
                        }
                    }
                }

                // The heading and list are added only when the unit name is non-empty and the
                // group has at least one barcode. Otherwise the view stays empty after
                // removeAllViews.
                unityText?.let{ unit->
                    if(!TextUtils.isEmpty(unit)){
                        if(barcodes.isNotEmpty()){
                            textView.text = unit
                            val textViewParams = createFullWidthParams()
                            textViewParams.topMargin = context.resources.getDimension(R.dimen.theme_dimes_common_16dp).toInt()
                            textViewParams.bottomMargin = context.resources.getDimension(R.dimen.theme_dimes_common_16dp).toInt()
                            addView(textView,textViewParams)
                            addView(createRecyclerView(barcodeLists.barcodes), createFullWidthParams())
                        }
                    }
                }

            }
        }
    }

    /**
     * Returns null only for null data. Each call makes a new SwipeRecyclerView whose own
     * ScanItemAdapter is given the passed list.
     */
    private fun createRecyclerView(datas: List<Barcode>?): SwipeRecyclerView? {
        datas?.let{
            val swipeRecyclerView = SwipeRecyclerView(context)
            swipeRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            val adapter = ScanItemAdapter(context)
            swipeRecyclerView.setSwipeMenuCreator(swipeMenuCreator)
            swipeRecyclerView.setOnItemMenuClickListener(itemMenuClickListener)
            swipeRecyclerView.adapter = adapter
            adapter.setData(datas)
            return swipeRecyclerView
        }

        return null
    }

    private fun createFullWidthParams(): LinearLayout.LayoutParams  = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

    private fun createSizedParams(width: Int, height: Int): LinearLayout.LayoutParams = LinearLayout.LayoutParams(width, height)

    private fun createFullHeightParams(): LinearLayout.LayoutParams  = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)

    private fun createWrapParams(): LinearLayout.LayoutParams  = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)

    private fun removeBarcode(menuBridge: SwipeMenuBridge, adapterPosition: Int){

        menuBridge.closeMenu() // 关闭侧滑菜单

        val direction = menuBridge.direction

        val menuPosition = menuBridge.position
        // Only the first item of the right-side menu acts, and that is the one item
        // ScanItemMenuCreator adds.
        if(direction == SwipeRecyclerView.RIGHT_DIRECTION && menuPosition == 0){
            mBarcodeLists?.let{ lists ->
                lists.barcodes?.let{ barcodes ->
                    barcodes.removeAt(adapterPosition)
                    renderBarcodeLists(mBarcodeLists)
                }
            }
        }

    }

    /**
     * Builds the same menu for every row: one item with the ic_action_delete background, white
     * text and a width from theme_dimes_form_item_general_height_60dp, added to the right-side
     * menu only.
     */
    inner class ScanItemMenuCreator : SwipeMenuCreator {
        override fun onCreateMenu(swipeLeftMenu: SwipeMenu, swipeRightMenu: SwipeMenu, position: Int) {
            val deleteItem = SwipeMenuItem(context)
                    .setBackground(R.drawable.ic_action_delete)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(resources.getDimensionPixelSize(R.dimen.theme_dimes_form_item_general_height_60dp))
                    .setHeight(Color.WHITE)
            swipeRightMenu.addMenuItem(deleteItem)
        }
    }

}
