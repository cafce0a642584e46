/*
 * Shows Poi entries as single-select rows with title and address, and passes the tapped Poi to the
 * click listener. createItemBean turns each Poi into a CommonMultTextItemBean, marks it selected
 * when its address matches selectedPoi or when it is first, and records each selected bean's tag
 * through CommonMultTextSingleSelectItemView's static bound object. createNewItem reads that bound
 * tag back to find the chosen Poi, and a click saves the tapped tag, refreshes the row and clears
 * the other selections.
 */
package com.zenvidex.xstore.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.data.protocol.itembean.CommonMultTextItemBean
import com.kotlin.base.data.protocol.user.Poi
import com.kotlin.base.widgets.itemview.BaseSelectEventItemView
import com.kotlin.base.widgets.itemview.CommonMultTextSingleSelectItemView
import com.kotlin.base.widgets.itemview.OnItemViewClickListener
import com.zenvidex.xstore.R

class AdressChooseAdapter(context: Context) :
    BaseItemRecycViewAdaper<CommonMultTextItemBean, CommonMultTextSingleSelectItemView, Poi, AdressChooseAdapter.ViewHolder>(
        context
    ) {
    var selectedPoi: Poi? = null
    override fun updateSelection(mPoi: Poi) {
        selectedPoi = mPoi
    }

    // The first entry is also treated as selected
    private fun isSelectedAddress(index: Int, model: Poi): Boolean {
        // Example: with selectedPoi at address A and items B at index 0 and A at index 2, both
        // index 0 and index 2 come out selected.
        return (selectedPoi != null && model.address == selectedPoi?.address) || index == 0
    }

    override fun createViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun createItemBean(index: Int, model: Poi): CommonMultTextItemBean {
        val itemView = obtainItemView()
        val baseItemBean = itemView?.initBaseItemBean(true)
        baseItemBean?.data = model
        baseItemBean?.curerntTag = model.id.toString()
        baseItemBean?.groupId = "AdressChooseAdapter"
        baseItemBean?.multSelectTitle = model.title.toString()
        baseItemBean?.multSelectViceTitle = model.address.toString()
        baseItemBean?.isSelect = isSelectedAddress(index, model)
        if (null!=baseItemBean&&baseItemBean.isSelect) {
            CommonMultTextSingleSelectItemView.setBoundObject(baseItemBean.curerntTag)
        }

        // Throws NullPointerException if obtainItemView or initBaseItemBean gave null.
        return baseItemBean!!
    }

    override fun createNewItem(): Poi {
        // Matches a selected item whose tag equals the bound object; with no match the result is
        // an empty Poi().
        return  items.find { it.isSelect && it.curerntTag == CommonMultTextSingleSelectItemView.getBoundObject() }?.let { it.data as Poi }?:Poi()
    }

    override fun getLayoutResId(): Int {
        return R.layout.layout_location_adress_choess
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val adressSelectItem =
            holder.itemView.findViewById<CommonMultTextSingleSelectItemView>(R.id.adress_item)
        adressSelectItem.updateView(item)
        adressSelectItem.mOnBaseItemViewClickLinster = object : OnItemViewClickListener<CommonMultTextItemBean> {
            override fun onItemViewClick(v: BaseSelectEventItemView<CommonMultTextItemBean>?, baseItemBean: CommonMultTextItemBean?) {
               val adressSelectItem=v as CommonMultTextSingleSelectItemView
                adressSelectItem.syncSelect(baseItemBean)
                adressSelectItem.saveSelect(baseItemBean?.curerntTag)
                adressSelectItem.updateView(item)
                clearOtherSelections(baseItemBean)
                // The cast throws if the bean or its data is null or is not a Poi.
                clickListener?.onItemClick(baseItemBean?.data as Poi, position)

            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(
        view
    ) {
    }
}
