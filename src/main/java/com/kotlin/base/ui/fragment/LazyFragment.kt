/*
 * Defers a fragment's data load until its view exists and the fragment is visible, running the
 * suspending loadData in a coroutine and keeping its Boolean result in loaded. onViewReady marks
 * the view as started and loads at once if the hint is already visible. setUserVisibleHint and
 * loadAsyncData retry through startLazyLoad, which proceeds only when visible, started and not yet
 * loaded. onDestroyView clears both flags and cancels the pending job, so a recreated view loads
 * again.
 */
package com.kotlin.base.ui.fragment

import android.os.Bundle
import com.kotlin.base.presenter.BasePresenter
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class LazyFragment<T : BasePresenter<*>> : BaseMvpFragment<T>() {

    @Volatile
    protected var loaded: Boolean = false

    /** isViewCreated */
    @Volatile
    private var started = false

    private var loadJob: Job? = null

    abstract suspend fun loadData(): Boolean

    private fun startLazyLoad() {
        // Example: visible, started and loaded false starts a load; once loadData returns true,
        // later calls stop here, while a false result leaves loaded false so the next visibility
        // change retries.
        if (!isUserVisible() || loaded || !started) {
            return
        }
        // Cancelling first keeps a single running load, so an older job cannot overwrite loaded
        // after a newer one.
        loadJob?.cancel()
        loadJob = launch {
            loaded = loadData()
        }
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        // This flag is shared with LazyLoadingFragment, so creating any such view turns reloadLazily off
        // for all of them.
        globalLazyEnabled = false
        started = true
        if (userVisibleHint) {
            loadJob = launch {
                loaded = loadData()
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
        loaded = false
        loadJob?.cancel()
    }

    /**
    * 会进行一次新的LazyLoad
    * */
    protected fun reloadLazily() {
        if (globalLazyEnabled) {
            if (isUserVisible()) {
                loaded = false
                startLazyLoad()
            } else {
                loaded = false
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        setUserVisible(isVisibleToUser)
        startLazyLoad()
    }

    fun isLazyReady(): Boolean {
        return isUserVisible() && loaded && started
    }

    companion object {
        @Volatile var globalLazyEnabled: Boolean = false
    }
}
