/*
 * Binds each inventory-shortage goods record to one list row: a rounded thumbnail with a default
 * picture, the goods name, an identifier line, the below-warning, warning and stock amounts as
 * labelled text, and a row number. The continuous-scan setting is read on every bind.
 */
package com.kotlin.goodscenter.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.InventoryShortageGoods
import com.kotlin.base.ext.loadImage
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.utils.DimenConstants
import com.kotlin.goodscenter.R
import app.image.DefaultImages

class InventoryShortageGoodsAdapter : BaseQuickAdapter<InventoryShortageGoods, BaseViewHolder>(R.layout.item_inventory_shortage_goods) {
    override fun convert(helper: BaseViewHolder, item: InventoryShortageGoods) {
        helper.itemView.findViewById<ImageView>(R.id.imageView).loadImageWithOptions(
            url = item.thumb,
            defaultRes = DefaultImages.goodsPictureRes,
            ifRoundCorner = true,
            out = DimenConstants.smallSize,
        )

        helper.setText(R.id.tvGoodsName, item.goodsName)
        // The identifier starts with the custom number only when continuous scanning is on. Each
        // non-empty custom field is then added after a slash, so with the setting off and fields
        // "A" and "B" the text is "/A/B".
        var customNumber = ""
        if (AppSettings.continuousSweepCode){
            customNumber = item.customNumber ?: ""
        }
        item.customGoodsFields?.forEach {
            if (it.isNullOrEmpty().not()){
                customNumber += "/${it}"
            }
        }

        helper.setText(R.id.tvGoodsCustomNumber, customNumber)
        helper.setText(R.id.tvLessForeWarn, "低于预警: ${item.lessForewarnNumStr}")
        helper.setText(R.id.tvForeWarn, "预警数量: ${item.forewarnNumStr}")
        helper.setText(R.id.tvInventory, "库存数量: ${item.inventoryStr}")
        // layoutPosition counts from 0, so the first row shows 1.
        helper.setText(R.id.tvIndex, "${helper.layoutPosition + 1}")

    }
}
