/*
 * Holds string keys, each value being its property name in upper case.
 */
package app.constants

object RequestKeys {
    val clientId = "CLIENTID"
    val companyClientReq = "COMPANYCLIENTREQ"
    val shareGoodsPromotionReq = "SHAREGOODSPROMOTIONREQ"
    val followLogSaveReq = "FOLLOWLOGSAVEREQ"
    val selectList = "SELECTLIST"
}
