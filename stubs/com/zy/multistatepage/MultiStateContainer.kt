// Stand-in for MultiStatePage (com.zy.multistatepage.MultiStateContainer): shows the original content (SuccessState)
// or one state's view over it.
package com.zy.multistatepage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.zy.multistatepage.state.SuccessState

class MultiStateContainer(context: Context, private val originTargetView: View) : FrameLayout(context) {
    private val states = HashMap<Class<out MultiState>, Pair<MultiState, View>>()
    var currentState: MultiState? = null
        private set

    init {
        addView(originTargetView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    inline fun <reified T : MultiState> show(noinline notify: (T) -> Unit = {}) {
        show(T::class.java, OnNotifyListener { notify(it) })
    }

    fun <T : MultiState> show(clazz: Class<T>, onNotifyListener: OnNotifyListener<T>? = null) {
        states.values.forEach { removeView(it.second) }
        if (clazz == SuccessState::class.java) {
            originTargetView.visibility = View.VISIBLE
        } else {
            val entry = states.getOrPut(clazz) {
                val state = clazz.getDeclaredConstructor().newInstance()
                val view = state.onCreateMultiStateView(context, LayoutInflater.from(context), this)
                state.onMultiStateViewCreate(view)
                state to view
            }
            originTargetView.visibility = View.INVISIBLE
            addView(entry.second, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        @Suppress("UNCHECKED_CAST")
        val state = (states[clazz]?.first ?: clazz.getDeclaredConstructor().newInstance()) as T
        currentState = state
        onNotifyListener?.onNotify(state)
    }
}
