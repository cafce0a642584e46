/*
 * Gives a BaseLoadingFragment the same deferred loading as LazyFragment: loadData runs in a
 * coroutine once the view is ready and the fragment is visible, and its result gates further
 * attempts through loaded. It reads and writes LazyFragment.globalLazyEnabled, so reloadLazily
 * here and in LazyFragment depend on one shared switch.
 */
package com.kotlin.base.ui.fragment

import android.os.Bundle
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class LazyLoadingFragment : BaseLoadingFragment() {

    @Volatile
    protected var loaded: Boolean = false

    /** isViewCreated */
    @Volatile
    private var started = false

    private var loadJob: Job? = null

    abstract suspend fun loadData(): Boolean

    private fun startLazyLoad() {
        if (!isUserVisible() || loaded || !started) {
            return
        }
        loadJob?.cancel()
        loadJob = launch {
            loaded = loadData()
        }
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        LazyFragment.globalLazyEnabled = false
        started = true
        if (userVisibleHint) {
            loadJob = launch {
                loaded = loadData()
            }
        }
    }

    /**
     * 会进行一次新的LazyLoad
     * */
    protected fun reloadLazily() {
        // When the fragment is not visible, only loaded is cleared, so the next
        // setUserVisibleHint(true) with the view started runs the load.
        if (LazyFragment.globalLazyEnabled) {
            if (isUserVisible()) {
                loaded = false
                startLazyLoad()
            } else {
                loaded = false
            }
        }
    }

    /**
     * Resets the loaded flag and tries the lazy load again.
     */
    @Deprecated("use lazyOnLoadData()")
    final override fun loadAsyncData() {
        loaded = false
        super.loadAsyncData()
        startLazyLoad()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        started = false
        // Resetting loaded together with started means a view created again later begins with a
        // fresh load instead of being treated as already loaded.
        loaded = false
        loadJob?.cancel()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        setUserVisible(isVisibleToUser)
        startLazyLoad()
    }

    fun isLazyReady(): Boolean {
        return isUserVisible() && loaded && started
    }
}
