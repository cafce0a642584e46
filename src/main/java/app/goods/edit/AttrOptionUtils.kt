package app.goods.edit

import com.kotlin.base.data.protocol.goods.edit.Attr
import com.kotlin.base.data.protocol.goods.edit.Option

object AttrOptionUtils {

    /**
     * 判断两组 attrOption 是否相等
     *
     * @param oldattrs 原始 ArrayList<Attr>
     * @param newattrs 新的 ArrayList<Attr>
     * @return true 表示两组 attrOption 一致，false 表示不同
     */
    fun areOptionsEqual(oldattrs: ArrayList<Attr>?, newattrs: ArrayList<Attr>?): Boolean {
        // 先检查 Option 数量是否相等
        val newOptionCount = countOptions(newattrs)
        val oldOptionCount = countOptions(oldattrs)
        // Different totals return here, before the slower per-option search.
        if (newOptionCount != oldOptionCount) return false

        // Attrs whose options are null add nothing to the flattened list.
        val oldAttrOptions = oldattrs?.flatMap { it.options ?: arrayListOf() } ?: return false
        val newAttrOptions = newattrs?.flatMap { it.options ?: arrayListOf() } ?: return false

        // 检查每个 optionId 在两组中出现的次数是否一致
        return oldAttrOptions.groupingBy { it.optionId }.eachCount() ==
            newAttrOptions.groupingBy { it.optionId }.eachCount()
    }

    /**
     * 计算 attrOption 数量
     */
    fun countOptions(attrs: ArrayList<Attr>?): Int {
        // An attr or options list that is null counts as zero options.
        return attrs?.sumOf { it?.options?.size ?: 0 } ?: 0
    }

    /**
     * 检查是否包含指定的 Option
     */
    fun containsOption(oldattrOption: Option, newOptions: List<Option>?): Boolean {
        // Only optionId is compared, and order is ignored: old ids 1,2 match new ids 2,1.
        return newOptions?.find { it?.optionId == oldattrOption.optionId } != null
    }
}
