/*
 * Declares a singleton object that has no members and holds no state.
 */
package com.zenvidex.xstore.common

object CommonSingleton
