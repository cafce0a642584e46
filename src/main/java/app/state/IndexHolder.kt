/*
 * Wraps a mutable Int index, starting at -1, that holders of the same instance share.
 */
package app.state

class IndexHolder {
    var index: Int = -1
}
