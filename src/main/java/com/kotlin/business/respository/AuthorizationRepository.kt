/*
 * Singleton cache of per-page permission element lists, held in memory and mirrored to preferences
 * under two keys (pages JSON and md5). fetchAuthorization is the single network path: it retries
 * and sends the stored md5. It saves any non-empty response into elementsByPage and prefs, then
 * re-evaluates the registered AuthListener switches on the main thread. Readers such as
 * getElements and getAuthorizationElements only ever read elementsByPage, never the response body.
 * They fall back to an empty list for unknown pages.
 */
package com.kotlin.business.respository

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.business.data.network.response.AuthHttpService
import com.kotlin.business.data.network.response.Elements
import com.kotlin.business.data.network.response.GetAuthorizationElementsResult
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 权限系统使用仓库
 */
object AuthorizationRepository {
  val TAG = "AuthRepository"

  /**
   * Permission switch whose enabled flag caches the last isAuthorized result. notifyListeners
   * recomputes it for all switches; refreshPendingListeners recomputes it only for switches that
   * are currently off.
   */
  abstract class AuthListener {
    /**
     * Starts true, so a new switch counts as enabled until a refresh pass evaluates it.
     */
    var enabled = true

    abstract fun isAuthorized(): Boolean
  }

  val AUTH_KEY = "authorization"
  val AUTH_MD5_KEY = "authorization_md5"
  /**
   * Sent with every request. It is updated only from a response that has pages, and set to null by
   * clearMd5.
   */
  var md5: String? = null
  /**
   * Replaced as a whole map, not merged, on each non-empty response. A page missing from the new
   * map therefore disappears.
   */
  var elementsByPage: Map<String, Elements> = emptyMap()
  /**
   * Copy-on-write set, so the notify loops iterate a snapshot while listeners are added or
   * removed. A listener equal to one already present is stored once.
   */
  val listeners = CopyOnWriteArraySet<AuthListener>()

  // 主线程Handler
  val mainHandler = Handler(Looper.getMainLooper())
  /**
   * Zero core threads and a maximum of one, with an unbounded queue. Subscriptions from prefetch
   * and refresh therefore start one at a time in queue order, and the idle thread ends after 60
   * seconds.
   */
  val executor = ThreadPoolExecutor(
    0, // corePoolSize
    1, // maximumPoolSize
    60000L, TimeUnit.MILLISECONDS, // keepAliveTime
    LinkedBlockingQueue<Runnable>(), // workQueue
    Executors.defaultThreadFactory() // threadFactory
  )

  /**
   * Runs on first access to the object, so lookups see the prefs cache before any fetch has
   * happened.
   */
  init {
    loadFromCache()
  }

  /**
   * 验证是否有某个页面，某个元素的权限
   *
   * @param pageName : 页面名称
   */
  fun hasElementAuthorization(pageName: String, elementName: String): Boolean {
    // An unknown page yields an empty element list, so the answer is false rather than an error.
    val elements = getAuthorizationElements(pageName)
    return elements.hasAuthorization(elementName)
  }

  /**
   * 加载权限数据从缓存(内存，本地)
   */
  fun loadFromCache() {
    val json = AppPrefsUtils.getString(AUTH_KEY)
    // md5 is read even when no JSON is stored, so it can be set while the map stays empty.
    md5 = AppPrefsUtils.getString(AUTH_MD5_KEY)
    // Only non-empty JSON replaces the map; otherwise the current map (empty on first load) is
    // kept.
    if (!TextUtils.isEmpty(json)) {
      elementsByPage =
        JsonUtils.fromJson(json!!, object : TypeToken<Map<String, Elements>>() {}.type)
    }
  }

  /**
   * 网络+内存优先
   */
  fun getElements(
    pageName: String,
    loadFromNetwork: Boolean
  ): Observable<List<String>> {
    // Read before any fetch. With loadFromNetwork it is the value used if every request fails.
    val cache = elementsByPage[pageName]
    if (loadFromNetwork) {
      // On success the list comes from elementsByPage, which saveAuthorization has already
      // replaced in doOnNext when the response had pages.
      return fetchAuthorization()
        .map { elementsFromNetwork(pageName, it) }
        .onErrorReturn {
          fallbackElements(cache, it)
        }
    }
    // Cached page: answered at once. Missing page: fetch, then read the map, giving an empty list
    // if the page is still absent. Errors are not caught on this path.
    return if (cache == null) {
      fetchAuthorization()
        .map { elementsFromCache(pageName, it) }
    } else Observable.just(cache.elements)

  }

  /**
   * Example: no cached page and a network error after retries → empty ArrayList; the throwable is
   * dropped.
   */
  private fun fallbackElements(cache: Elements?, it: Throwable): List<String> {
    return cache?.elements ?: ArrayList()
  }

  /**
   * Ignores the response and reads the map after fetchAuthorization's side effects have run.
   */
  private fun elementsFromCache(pageName: String, it: BaseResp<*>?): List<String> {
    val elements = elementsByPage[pageName]
    return elements?.elements ?: ArrayList<String>()
  }

  /**
   * The response is not read; the result reflects the map as saveAuthorization left it.
   */
  private fun elementsFromNetwork(
    pageName: String,
    it: BaseResp<GetAuthorizationElementsResult>
  ): List<String> {
    val elements = elementsByPage[pageName]
    val list: List<String> = elements?.elements ?: ArrayList<String>()
    return list
  }


  /**
   * 核心网络
   */
  fun fetchAuthorization(): Observable<BaseResp<GetAuthorizationElementsResult>> {
    // retry(3) resubscribes up to three more times, so up to four requests. saveAuthorization runs
    // on the emitting thread before observeOn, so listeners are notified on the main thread after
    // the cache is updated.
    return AuthHttpService.authApi.getAuthElements(md5 = md5)
      .retry(3)
      .doOnNext { resp: BaseResp<GetAuthorizationElementsResult> ->
        saveAuthorization(
          resp
        )
      }
      .observeOn(AndroidSchedulers.mainThread())
      .doOnNext { resp: BaseResp<GetAuthorizationElementsResult> ->
        notifyIfPagesLoaded(
          resp
        )
      }
  }

  /**
   * Fire-and-forget on the single-thread executor; the outcome matters only through the save and
   * notify side effects in fetchAuthorization.
   */
  fun prefetchAuthorization() {
    fetchAuthorization()
      .subscribeOn(Schedulers.from(executor))
      .subscribe(
        { resp: BaseResp<GetAuthorizationElementsResult> ->
          onPrefetchSuccess(
            resp
          )
        }
      ) { error: Throwable -> onPrefetchError(error) }
  }

  /**
   * Same fetch as prefetch. An empty response (null data or no pages) rechecks only disabled
   * switches on the main thread; a non-empty one has already rechecked all switches inside
   * fetchAuthorization.
   */
  fun refreshAuthorization() {
    fetchAuthorization()
      .subscribeOn(Schedulers.from(executor))
      .observeOn(AndroidSchedulers.mainThread())
      .doOnNext { resp: BaseResp<*> ->
        resetIfEmpty(
          resp
        )
      }
      .subscribe(
        { resp: BaseResp<*> ->
          onRefreshSuccess(
            resp
          )
        }
      ) { error: Throwable -> onRefreshError(error) }
  }

  fun addListener(listener: AuthListener) {
    listeners.add(listener)
  }

  fun removeListener(listener: AuthListener) {
    listeners.remove(listener)
  }

  fun clearListeners() {
    listeners.clear()
  }

  /**
   * The next fetchAuthorization then sends md5 as null.
   */
  fun clearMd5() {
    md5 = null
  }

  /**
   * 刷新所有的权限开关
   */
  private fun notifyListeners() {
    // Every switch is re-evaluated, including enabled ones, so a switch can turn off here.
    for (listener in listeners) {
      listener.enabled = listener.isAuthorized()
    }
  }

  /**
   * 刷新所有关闭的权限开关
   */
  fun refreshPendingListeners() {
    // Switches that are currently enabled keep their state here even if their permission has gone.
    val pending: MutableList<AuthListener> = ArrayList()
    for (listener in listeners) {
      if (!listener.enabled) {
        pending.add(listener)
      }
    }
    for (listener in pending) {
      listener.enabled = listener.isAuthorized()
    }
  }

  private fun onPrefetchSuccess(resp: BaseResp<*>) {
  }

  private fun onPrefetchError(e: Throwable) {
  }

  private fun onRefreshSuccess(resp: BaseResp<*>) {
  }

  private fun onRefreshError(e: Throwable) {
  }

  private fun resetIfEmpty(resp: BaseResp<*>) {
    // Unchecked cast; null data or zero pages counts as empty.
    val data = resp.data as GetAuthorizationElementsResult?
    if (data == null || data.pages.size == 0) {
      refreshPendingListeners()
    }
  }

  private fun notifyIfPagesLoaded(resp: BaseResp<*>) {
    val data = resp.data as GetAuthorizationElementsResult?
    if (data != null && data.pages.size > 0) {
      notifyListeners()
    }
  }

  private fun saveAuthorization(resp: BaseResp<*>) {
    // An empty response writes nothing, so the map, md5 and prefs all keep their previous values.
    val data = resp.data as GetAuthorizationElementsResult?
    if (data != null && data.pages.size > 0) {
      elementsByPage = data.pages
      md5 = data.md5
      // Pages JSON and md5 are written under separate keys, which loadFromCache reads back
      // together.
      val json = JsonUtils.toJson(data.pages)
      AppPrefsUtils.putString(AUTH_KEY, json)
      AppPrefsUtils.putString(AUTH_MD5_KEY, data.md5)
    }
  }

  /**
   * 直接获取权限集合
   *
   * @return 获取空对象，避免调用方判空
   */
  fun getAuthorizationElements(pageName: String): AuthorizationElements {
    // Builds a new AuthorizationElements from the current map on every call; an unknown page gives
    // an empty list.
    val elements = elementsByPage[pageName]
    val list: List<String> = elements?.elements ?: ArrayList<String>()
    return AuthorizationElements(
      elements = list
    )
  }
}
