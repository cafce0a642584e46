/*
 * Mutable filter state holding an index, label, enabled flag and keyword; index starts at -1 until
 * set. Four numbered state constants live in the companion.
 */
package app.state2

class FilterState {
    var index: Int = -1
    var label: String? = null
    var enable: Boolean = false
    var keyword: String = ""

    companion object {
        const val STATE_1 = 1
        const val STATE_2 = 2
        const val STATE_3 = 3
        const val STATE_4 = 4
    }
}
