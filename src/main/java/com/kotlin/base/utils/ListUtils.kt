/*
 * Small list helpers: moving an element to a new index and a null-or-empty test.
 */
package com.kotlin.base.utils

import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

object ListUtils {
    /**
     * toPos counts in the list after removal: [a,b,c,d] moved from 0 to 2 gives [b,c,a,d]; a null
     * list is ignored.
     */
    fun <E> moveItem(list: ArrayList<E>?, originalPos: Int, toPos: Int) {
        if (list != null) {
            val e = list.removeAt(originalPos)
            list.add(toPos, e)
        }
    }

    fun <E> moveItem(list: CopyOnWriteArrayList<E>?, originalPos: Int, toPos: Int){
        if (list != null) {
            val e = list.removeAt(originalPos)
            list.add(toPos, e)
        }
    }

    /**
     * 判断List是否为 null 或者 isEmpty
     */
    fun isNullOrEmpty(list:List<*>?):Boolean {
        return list == null || list.isEmpty()
    }
}
