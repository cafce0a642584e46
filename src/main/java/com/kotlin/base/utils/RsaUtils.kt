/*
 * Encrypts a string with an RSA public key given as PEM text and returns Base64.
 */
package com.kotlin.base.utils

import android.util.Base64
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * RSA 公钥加密
 */
object RsaUtils {

    /** 用 PEM 公钥（RSA/ECB/PKCS1Padding）加密，结果为无换行的 Base64；内容为空时返回空串 */
    fun encrypt(data: String?, publicKeyPem: String): String {
        if (data.isNullOrEmpty()) return ""
        // Strips the BEGIN/END header lines and all whitespace, leaving only the Base64 key body.
        val body = publicKeyPem.replace(Regex("-----[A-Z ]+-----"), "").replace(Regex("\\s"), "")
        // The decoded body must be an X.509 public key, or generatePublic throws.
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(body, Base64.DEFAULT)))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return Base64.encodeToString(cipher.doFinal(data.toByteArray()), Base64.NO_WRAP)
    }
}
