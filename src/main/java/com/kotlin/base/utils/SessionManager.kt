/*
 * Singleton holding one launch state; launchStep is another name for the same volatile field.
 */
package com.kotlin.base.utils

/**
 * 进程内会话状态：2 = 由启动页正常启动；-1 = 进程被回收后恢复（无 appSource），需回到启动页
 */
class SessionManager private constructor() {
    /**
     * Volatile so that writes are visible across threads.
     */
    @Volatile var state: Int = 0
        private set

    fun setState(value: Int) {
        state = value
    }

    /** 启动页写入的同一状态 */
    var launchStep: Int
        get() = state
        set(value) = setState(value)

    companion object {
        private val INSTANCE = SessionManager()

        @JvmStatic
        fun getInstance(): SessionManager = INSTANCE
    }
}
