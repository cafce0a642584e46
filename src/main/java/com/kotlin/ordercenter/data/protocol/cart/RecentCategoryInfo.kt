/*
 * Holds a nullable list of RecentCategory entries, null until assigned.
 */
package com.kotlin.ordercenter.data.protocol.cart

class RecentCategoryInfo(var categories: List<RecentCategory>? = null)
