package model

/**
 * 批量新增分类的一行（CatagoryAddActivity / CategoryCreateAdapter）：name 分类名，duplicated 与前面的行重名
 */
class CategoryItem(
    var name: String = "",
    var duplicated: Boolean = false
)
