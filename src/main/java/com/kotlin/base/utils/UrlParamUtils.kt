/*
 * Reads and edits URL query parameters. Parsing lowercases the whole URL, so the parsed keys and
 * values are lowercase. Removal looks up the value that way and then recovers its original casing
 * from the URL before replacing text in it.
 */
package com.kotlin.base.utils

import java.util.Locale

object UrlParamUtils {

    private fun extractQueryString(strURL: String): String? {
        var strAllParam: String? = null
        // Lowercasing happens before splitting, so every returned segment is lowercase.
        var url = strURL.trim { it <= ' ' }.lowercase(Locale.getDefault())
        val strings = url.split("[?]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (url.length > 1) {
            if (strings.size > 1) {
                // Only the last segment after a '?' is kept; "a?b?c=1" gives "c=1".
                for (i in 1 until strings.size) {
                    strAllParam = strings[i]
                }
            }
        }
        return strAllParam
    }

    fun removeQueryParam(url: String, paramKey: String): String {
        // This check is case-sensitive, unlike the parsing below.
        if (!url.contains(paramKey)) {
            return url
        }
        val params = parseQueryParams(url)
        // The parsed value is lowercase, so its original spelling is taken back from the URL so
        // that the replacement text matches.
        val paramValue = params[paramKey.lowercase(Locale.getDefault())]?.let { originalCase(url, "$paramKey=", it) }
        return if (url.contains("?$paramKey")) {
            val paramRegExp = "?$paramKey=$paramValue"
            // Example: removing "a" from "h/p?a=1&b=2" has two params, so "?a=1&" becomes "?",
            // which gives "h/p?b=2".
            if (params.size == 1) {
                url.replace(paramRegExp, "")
            } else {
                url.replace("$paramRegExp&", "?")
            }
        } else if (url.contains("&$paramKey")) {
            url.replace("&$paramKey=$paramValue", "")
        } else {
            url
        }
    }

    private fun originalCase(url: String, prefix: String, value: String): String {
        // Searched without regard to case so the lowercase parsed value still finds its place in
        // the original URL.
        val start = url.indexOf("$prefix$value", ignoreCase = true)
        if (start < 0) return value
        val from = start + prefix.length
        return url.substring(from, from + value.length)
    }

    fun parseQueryParams(URL: String): Map<String, String> {
        val result = HashMap<String, String>()
        val query = extractQueryString(URL) ?: return result
        val params = query.split("[&]".toRegex()).dropLastWhile { it.isEmpty() }
        for (param in params) {
            // "k=" splits to just "k" and stores an empty value, while "k=v=w" keeps only "v".
            val keyValue = param.split("[=]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (keyValue.size > 1) {
                result[keyValue[0]] = keyValue[1]
            } else if (keyValue.isNotEmpty() && keyValue[0] != "") {
                result[keyValue[0]] = ""
            }
        }
        return result
    }
}
