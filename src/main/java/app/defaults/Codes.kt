/*
 * Holds two integer codes as plain vals, not as compile-time constants.
 */
package app.defaults

object Codes {
    val codeA = 1
    val codeB = 2
}
