package app.order.search

// 描述：提供 搜索模式 常量
object OrderSearchMode {
    /**
     * Declared as Long, so they compare directly with Long fields. Kotlin rejects == between Int
     * and Long.
     */
    const val MODE_NONE = 0L
    const val MODE_SINGLE = 1L
    const val MODE_MULTI = 2L
}
