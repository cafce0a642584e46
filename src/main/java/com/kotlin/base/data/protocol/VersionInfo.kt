/*
 * Plain mutable holder for version details, in which every property is nullable and defaults to
 * null.
 */
package com.kotlin.base.data.protocol

class VersionInfo (
    var version: String? = null,
    var versionCode: String? = null,
    var url: String? = null,
    var size: Int? = null,
    var isForceUpdate: Int? = null,
    var comment: String? = null,
    var releaseNote: String? = null,
    var createdAt: String? =null,
    var updatedAt: String? =null
)
