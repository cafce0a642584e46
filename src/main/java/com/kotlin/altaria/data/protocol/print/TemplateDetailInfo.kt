/*
 * Holds a print template's page settings, print options and the head, body and footer lists of
 * content items. copyShallow gives a copy whose lists can change without touching the original's
 * lists. initSortCustomFild moves customContent entries to the end of head and footer.
 */
package com.kotlin.altaria.data.protocol.print

import java.io.Serializable

class TemplateDetailInfo(
    type: Int? = 1,
    name: String? = null,
    pageSize: Int? = 241,
    realPagerWidth: Int? = 1,
    extension: TemplateExtension? = null,
    head: ArrayList<TemplateContent>? = null,
    body: ArrayList<TemplateContent>? = null,
    footer: ArrayList<TemplateContent>? = null
) : Serializable {

    var type: Int? = type
    /**
     * These null initializers run first, and the init block below then overwrites every property
     * with its constructor argument, including defaults such as pageSize 241.
     */
    var name: String? = null
    var pageSize: Int? = null
    var realPagerWidth: Int? = null
    var extension: TemplateExtension? = null
    var head: ArrayList<TemplateContent>? = null
    var body: ArrayList<TemplateContent>? = null
    var footer: ArrayList<TemplateContent>? = null

    // Keeps regular fields first, then the "customContent" fields sorted by key
    private fun sortCustomFields(head: ArrayList<TemplateContent>?): ArrayList<TemplateContent>? {
        // An empty list also comes back as null, so initSortCustomFild turns an empty head or
        // footer into null.
        if (head.isNullOrEmpty()) return null
        val newHead = ArrayList<TemplateContent>()
        // filter keeps list order, so regular items and items with a null key stay in their
        // original order; sortedBy compares strings, so customContent10 comes before
        // customContent2.
        newHead.addAll(head?.filter { it.key == null || !it.key!!.startsWith("customContent") } ?: ArrayList())
        newHead.addAll(head?.filter { it.key != null && it.key!!.startsWith("customContent") }?.sortedBy {
            it.key } ?: ArrayList())
        return newHead
    }

    fun copyShallow(): TemplateDetailInfo {
        // The items in the lists and the extension object are shared, not cloned, and a null list
        // in the source becomes an empty list in the copy.
        val detailInfo = TemplateDetailInfo()
        detailInfo.type = type
        detailInfo.name = name
        detailInfo.pageSize = pageSize
        detailInfo.realPagerWidth = realPagerWidth
        detailInfo.extension = extension
        detailInfo.head = ArrayList<TemplateContent>().apply {
            this.addAll(head ?: ArrayList())
        }
        detailInfo.body = ArrayList<TemplateContent>().apply {
            this.addAll(body ?: ArrayList())
        }
        detailInfo.footer = ArrayList<TemplateContent>().apply {
            this.addAll(footer ?: ArrayList())
        }
        return detailInfo
    }

    fun initSortCustomFild(){
        head = sortCustomFields(head)
        footer = sortCustomFields(footer)
    }

    init {
        this.type = type
        this.name = name
        this.pageSize = pageSize
        this.realPagerWidth = realPagerWidth
        this.extension = extension
        this.head = head
        this.body = body
        this.footer = footer
    }

}
