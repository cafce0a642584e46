/*
 * Wraps a mutable Int position, starting at -1, that holders of the same instance share.
 */
package app.state

class PositionHolder {
    var position: Int = -1
}
