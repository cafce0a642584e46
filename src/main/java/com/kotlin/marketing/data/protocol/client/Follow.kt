/*
 * Follow-up content; tags here are Tag objects, unlike FollowLogSaveReq's strings.
 */
package com.kotlin.marketing.data.protocol.client

data class Follow(
        var images: List<String>? = null,
        var remark: String? = null,
        var tags: List<Tag>? = null
)
