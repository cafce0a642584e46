package constants

/**
 * Intent extra keys shared by the settings screens: a screen that starts another puts its extras under the same
 * keys the started screen reads (custom field id/index/name, price type, picked price type id and name).
 */
object BundleKeys {
    fun priceTypeKey() = "price_type"
    fun priceTypeIdKey() = "price_type_id"
    fun priceTypeNameKey() = "price_type_name"
    fun priceNameKey() = priceTypeNameKey()
    fun fieldIdKey() = "field_id"
    fun propertyIdKey() = fieldIdKey()
    fun fieldIndexKey() = "field_index"
    fun sortIndexKey() = fieldIndexKey()
    fun fieldNameKey() = "field_name"
    fun initialFieldNameKey() = fieldNameKey()
}
