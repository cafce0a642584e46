package app.entity

/**
 * 记住每个客户上次选择的仓库（表 CLIENT_WAREHOUSE_MAP，见 com.kotlin.base.database.ClientWarehouseMapDao）
 */
class ClientWarehouseMap(
    var id: Long? = null,
    var clientId: String? = null,
    var warehouseId: String? = null
)
