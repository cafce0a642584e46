/*
 * Callbacks for tag management: the list load and the update, add and delete results each arrive
 * with a path and the affected TagBean data.
 */
package app.view.product

import app.ui2.BaseView
import com.kotlin.base.data.protocol.tag.TagBean

interface TagManageView : BaseView {

    fun onTagListResult(path: String, tagBeans: List<TagBean>)

    fun onUpdateTagResult(path: String, tagBean: TagBean)

    fun onAddTagResult(path: String, tagBean: TagBean)

    fun onDeleteTagResult(path: String, tagBean: TagBean)


}
