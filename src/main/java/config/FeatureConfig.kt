/*
 * A compile-time flag set to false, so code that checks it stays off.
 */
package config

/**
 * 功能开关：HomeActivity.isFeatureEnabled 读取（新功能默认关闭）
 */
object FeatureConfig {
    const val ENABLED = false
}
