/*
 * Two process-wide ints: storedValue starts at 0 and level starts at 1.
 */
package app.goods.edit

/**
 * 全局共享的可变状态。
 */
object StateHolder {
    var storedValue: Int = 0
    var level: Int = 1
}
