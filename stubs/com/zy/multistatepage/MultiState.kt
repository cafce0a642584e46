// Stand-in for MultiStatePage (com.zy.multistatepage): a page state (loading, error, ...) that a MultiStateContainer
// shows in place of its content, the listener told when it is shown, and bindMultiState().
package com.zy.multistatepage

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class MultiState {
    abstract fun onCreateMultiStateView(context: Context, inflater: LayoutInflater, container: MultiStateContainer): View

    abstract fun onMultiStateViewCreate(view: View)
}

fun interface OnNotifyListener<T : MultiState> {
    fun onNotify(multiState: T)
}

/** Wraps the activity's content view in a MultiStateContainer. */
fun Activity.bindMultiState(): MultiStateContainer {
    val content = findViewById<ViewGroup>(android.R.id.content)
    val target = content.getChildAt(0)
    val index = content.indexOfChild(target)
    val params = target.layoutParams
    content.removeView(target)
    val container = MultiStateContainer(this, target)
    content.addView(container, index, params)
    return container
}
