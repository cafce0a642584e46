/*
 * Default page size, kept as the String "10" rather than as an Int.
 */
package app.defaults

object Defaults {
    const val PAGE_SIZE: String = "10"
}
