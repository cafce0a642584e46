/*
 * Encrypts the device id with a fixed embedded PEM public key through RsaUtils and returns the
 * result as a string.
 */
package com.kotlin.base.utils

/**
 * 用公钥加密设备id
 */
object RsaKeyUtils {
    fun getEncodedPublicKey(): String {
        val n = DeviceUtils.getDeviceId()
        return RsaUtils.encrypt(
            n,
            "-----BEGIN PUBLIC KEY-----\nMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCR1xKfkuvBB43Q1hgZ4G8JPHV\nOKr2qt108yuFVBlWFxQcYpK3giFMgl1ClxxX3Qoo7cem0ND0TBJ55gPvYKs/9lwX\nsXa8uZiEXRY6RxINSUI21vVaC9KEjxcp7XQjkJOlxPsYvCLbR17VNW/+vl9x/xE/\nI5/NiMQ74zcpmXRSeQIDAQAB\n-----END PUBLIC KEY-----"
        )
    }
}
