package option

/**
 * 属性选项编辑行（GoodsAttrsModifyActivity / AttrModifyAdapter）：
 * value 选项名，optionId 已保存选项的 id（新加的为 null），isRepeat 与前面的行重名
 */
class AttrOptionItem(
    var value: String = "",
    var optionId: Long? = null,
    var isRepeat: Boolean = false
)
