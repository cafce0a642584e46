/*
 * Adapter section entry for inventory logs, built either as a header row with a title or as an
 * item row.
 */
package com.kotlin.goodscenter.data.protocol

import com.chad.library.adapter.base.entity.SectionEntity
import com.kotlin.base.data.protocol.inventory.InventoryLogBean

class InventorySection : SectionEntity<InventoryLogBean> {

    constructor(isHeader: Boolean, header: String?) : super(isHeader, header)

    constructor(t: InventoryLogBean) : super(t)
}
