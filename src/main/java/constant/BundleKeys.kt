package constant

/**
 * Keys of the picked item (id and value) that a selection screen hands back in its result bundle.
 */
object BundleKeys {
    fun idKey() = "id"
    fun valueKey() = "value"
}
