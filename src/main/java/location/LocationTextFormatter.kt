/*
 * Maps comma-separated codes to names joined by 、. Unknown codes and blanks are dropped, so "1,
 * 4,3" gives two names.
 */
package location

/**
 * 授权手机号的地点（ApplyForPhoneNumberActivity 的 "1,2,3"）转成显示文字：1 商城首页，2 查看商品详情，3 加入购物车
 */
object LocationTextFormatter {
    private val names = mapOf("1" to "商城首页", "2" to "查看商品详情", "3" to "加入购物车")

    fun format(locations: String): String =
        locations.split(",").mapNotNull { names[it.trim()] }.joinToString("、")
}
