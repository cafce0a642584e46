/*
 * Pairs an md5 string with the Elements lists keyed by page name.
 */
package com.kotlin.business.data.network.response

import java.util.HashMap

data class GetAuthorizationElementsResult(val md5: String,
                                          val pages: HashMap<String, Elements>)
