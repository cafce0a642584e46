package remark

import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList

/**
 * A screen that shows the remark history (备注历史) the presenter loads for it.
 */
interface RemarkHistoryView {
    fun onCommonRemarkHistoryListResult(path: String, remarkHistoryBeanList: RemarkHistoryBeanList)
}
