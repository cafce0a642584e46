/*
 * Holds the element strings that GetAuthorizationElementsResult keeps for each page key.
 */
package com.kotlin.business.data.network.response

data class Elements(val elements: List<String>)
