/*
 * Bounded LRU map; reads reorder entries because the accessOrder argument is true.
 */
package com.kotlin.base.utils

/**
 * 容量固定的 LRU 缓存：按访问顺序排列，超过 capacity 时移除最久未访问的一项
 */
class FixedLruLinkedHashMap<K, V>(private val capacity: Int) : LinkedHashMap<K, V>(capacity, 0.75f, true) {
    /**
     * Checked after each insert: the eldest entry is dropped once size exceeds capacity.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean = size > capacity
}
