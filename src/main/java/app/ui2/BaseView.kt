/*
 * Declares the callbacks a presenter drives on its screen: showing and hiding a loading indicator,
 * and reporting errors either as text with a code or as a thrown exception, each tagged by request
 * path.
 */
package app.ui2

import com.kotlin.base.data.protocol.authorization.AuthorizationElements

interface BaseView {
    fun hideLoading()
    fun showLoading(cancelable: Boolean = true, neeDelay: Boolean = true, method: String? = null)

    /** The presenters' name for showLoading (tag: the request it waits for). */
    fun showLoadingDefault(cancelable: Boolean = true, neeDelay: Boolean = true, tag: String? = null) = showLoading(cancelable, neeDelay, tag)
    /**
     * onErrorDefault calls this overload, so its code stays at the default 0.
     */
    fun onError(text: String = "", path: String = "", code: Long = 0)

    fun onError(path: String = "", exception: Throwable?)

    // 获取权限
    fun onAuthorizationElementsResult(path: String, result: AuthorizationElements)

    /** 默认错误提示：有服务端信息时显示该信息，否则显示通用提示 */
    fun onErrorDefault(text: String = "请求出错，请稍后重试", path: String = "") = onError(text, path)
}
