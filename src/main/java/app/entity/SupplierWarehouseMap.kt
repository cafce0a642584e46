package app.entity

/**
 * 记住每个供应商上次选择的仓库（表 SUPPLIER_WAREHOUSE_MAP，见 com.kotlin.base.database.SupplierWarehouseMapDao）
 */
class SupplierWarehouseMap(
    var id: Long? = null,
    var clientId: String? = null,
    var warehouseId: String? = null
)
