/*
 * Two codes read from Codes when the object is first used; their values are set there.
 */
package searchtype

import app.defaults.Codes

/**
 * 商品搜索来源: 普通搜索, 关键词(联想词)搜索
 */
object SearchSourceType {
    val normal = Codes.codeA
    val keyword = Codes.codeB
}
