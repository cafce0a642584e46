/*
 * Serializable holder for temporary upload credentials; every field is a nullable string
 * defaulting to null.
 */
package com.kotlin.base.data.protocol.upload

import java.io.Serializable

data class UploadCredentials(
        var accessKeyId: String? = null,
        var accessKeySecret: String? = null,
        var securityToken: String? = null,
        var expiration: String? = null
) : Serializable
