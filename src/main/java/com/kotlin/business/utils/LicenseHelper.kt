package com.kotlin.business.utils

import license.LicenseVerifier

/** The app's licence check: the vendor's verifier judges the app's key once, at home's start. */
object LicenseHelper {
    /** Whether the verifier accepted the key; false until init and whenever it refuses. */
    var isLicensed = false
        private set

    fun init(vendor: String, key: String) {
        isLicensed = LicenseVerifier.verify(vendor, key)
    }
}
