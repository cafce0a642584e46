package config

/**
 * 状态栏字体：DARK 为深色字体（浅色标题栏的页面用）
 */
object StatusBarConfig {
    const val DARK = true
}
