/*
 * Declares the tag service's calls to list, update, add and modify tags, each typed as an
 * Observable of TagBean, with every path in Paths built from tagBaseUrl.
 */
package com.kotlin.business.service

import com.kotlin.base.data.protocol.tag.TagBean

import io.reactivex.rxjava3.core.Observable

interface TagApi {
    fun listTags(params: Map<String, String>): Observable<List<TagBean>>

    fun updateTag(tagId: String, type: TagBean): Observable<TagBean>

    /**
     * The address is an argument rather than fixed, so one declaration can be aimed at any of the
     * tag paths below.
     */
    fun addTagAt(url: String, tag: TagBean): Observable<TagBean>

    fun modifyTagAt(url: String, tagBean: TagBean): Observable<TagBean>

    companion object Paths {
        const val tagBaseUrl = "web/tag-srv/"
        const val tagUrl = "${tagBaseUrl}v0/tag/tag"
        const val clientTagUrl = "${tagBaseUrl}v0/tag/client"
        const val goodsTagUrl = "${tagBaseUrl}v0/tag/goods"
        const val orderTagUrl = "${tagBaseUrl}v0/tag/order"
        const val supplierTagUrl = "${tagBaseUrl}v0/tag/supplier"

        // Same string as tagUrl; tagByIdAltUrl likewise repeats tagByIdUrl.
        const val tagListUrl = "${tagBaseUrl}v0/tag/tag"
        const val tagByIdUrl = "${tagBaseUrl}v0/tag/tag/{tagId}"
        // The Prefix constants end in a slash, so an id or further segment is appended to them
        // directly instead of filling a brace placeholder.
        const val clientTagPrefixUrl = "${tagBaseUrl}v0/tag/client/"
        const val goodsTagPrefixUrl = "${tagBaseUrl}v0/tag/goods/"
        const val orderTagByIdUrl = "${tagBaseUrl}v0/tag/order/{tagId}"
        const val supplierTagPrefixUrl = "${tagBaseUrl}v0/tag/supplier/"
        const val tagByIdAltUrl = "${tagBaseUrl}v0/tag/tag/{tagId}"
    }
}
