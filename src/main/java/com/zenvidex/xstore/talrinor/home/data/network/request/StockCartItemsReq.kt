/*
 * Asks for items of a cart type; limit defaults to 500.
 */
package com.zenvidex.xstore.talrinor.home.data.network.request

class StockCartItemsReq(var cartType: Int, var categoryId: Int? = null, var limit: Int? = 500, var after: String? = null)
