/*
 * View callback that hands over a result of any type along with its request path.
 */
package app.result

import app.ui2.BaseView

interface ResultView: BaseView {
    fun <T> onDataResult(path: String, result: T)
}
