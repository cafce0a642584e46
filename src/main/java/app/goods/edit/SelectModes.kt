/*
 * The integer codes 1, 2 and 3 stand for single, multi and tree selection.
 */
package app.goods.edit

/**
 * 选择模式常量。
 */
object SelectModes {
    const val SELECT_MODE_SINGLE = 1
    const val SELECT_MODE_MULTI = 2
    const val SELECT_MODE_TREE = 3
}
