/*
 * Holds -1 as a Long marker meaning no id.
 */
package app.goods.edit

object DefaultIds {
    const val NO_ID = -1L
}
