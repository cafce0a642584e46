/*
 * IS_SUPPORTED is true only while SECONDARY_TAG equals PRIMARY_TAG, as it does now; @JvmField
 * makes both flags plain static fields for Java.
 */
package app.config

object SupportConfig {
    /** 当前客户标识 */
    const val PRIMARY_TAG = "yxt"
    const val SECONDARY_TAG = "yxt"

    /** 客户标识是否匹配 */
    @JvmField
    val IS_SUPPORTED: Boolean = arrayOf(PRIMARY_TAG).contains(SECONDARY_TAG)

    @JvmField
    val IS_ENABLED: Boolean = true

    /** 深色返回栏主题（深色导航栏的页面用） */
    const val BACK_THEME_DARK = true
}
