/*
 * Makes a list row that either holds one GoodsCostLog or is a header with a title.
 */
package com.kotlin.goodscenter.data.protocol

import com.chad.library.adapter.base.entity.SectionEntity

class GoodsCostLogSection: SectionEntity<GoodsCostLog> {
    constructor(isHeader: Boolean, header: String?) : super(isHeader, header)

    constructor(t: GoodsCostLog) : super(t)
}
