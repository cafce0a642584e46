/*
 * Maps numeric keys to two version types, each with a display label.
 */
package com.kotlin.usercenter.data.protocol.company

enum class CompanyVersionType(var key:Long, var value:String) {
    trial(1, "试用版"),
    office(2, "正式版");

    companion object {
        fun getVersionTypeByKey(key:Long?): CompanyVersionType {
            // A null key matches nothing, so it and any unknown key fall through to trial; for
            // example, key 2 gives office and key 5 gives trial.
            CompanyVersionType.values().find { versionType:CompanyVersionType ->
                key?.equals(versionType.key)?:false
            }?.run {
                return this
            }
            return CompanyVersionType.trial
        }
    }
}
