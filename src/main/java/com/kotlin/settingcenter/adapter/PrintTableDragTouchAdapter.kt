/*
 * Edits a draggable list of table columns, each with a percentage width typed into an EditText.
 * Edits are written straight back into the shared SimpleListItem list. remainingWidth then checks
 * that the numeric widths total at most 100, and valueListener receives the new value and the
 * remainder. Dragging starts from each row's handle through SwipeRecyclerView.startDrag. minWidth
 * and templateName only feed a warning shown when a field loses focus, and setData must supply the
 * list before any rows appear.
 */
package com.kotlin.settingcenter.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.StringValidator
import com.kotlin.base.utils.ToastUtils
import com.kotlin.settingcenter.R
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class PrintTableDragTouchAdapter(val mMenuRecyclerView:SwipeRecyclerView,context: Context) :
    RecyclerView.Adapter<PrintTableDragTouchAdapter.ViewHolder>() {

    /**
     * Held by reference, so watchers change the caller's own SimpleListItem objects.
     */
    private var items: MutableList<SimpleListItem>? = null
    var valueListener: ValueChangeListener? = null
    /**
     * -1 switches the minimum-width warning off.
     */
    var minWidth : Int = -1
    var templateName : String = ""

    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(
            R.layout.layout_content_percent,
            parent, false
        )
        return ViewHolder(view).apply {
            this.recyclerView = mMenuRecyclerView
        }
    }

    fun setData(list: MutableList<SimpleListItem>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items, holder.adapterPosition,valueListener,minWidth,templateName)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    companion object {
        // Width left over from 100% after subtracting every numeric column width
        fun remainingWidth(mDataList: List<SimpleListItem>): Float {
            // Example: contents "60", "abc" and "30" give 100 - 60 - 30 = 10; non-numeric contents
            // are skipped, and totals over 100 go negative.
            var allWith = 100f
            for (itemBean in mDataList) {
                if (StringValidator.isNumeric(itemBean.content)) {
                     allWith -= itemBean.content?.toFloat() ?: 0f
                }
            }
            return allWith
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnTouchListener {
        var recyclerView: SwipeRecyclerView? = null
        var nameView: TextView? = null
        var valueEdit: EditText? = null
        var lineView: TextView? = null
        var dragButton: ImageView? = null

        /**
         * Captures the item, list and position at bind time, so each watcher edits only the row it
         * was bound for.
         */
        class ContentWatcher(private val item: SimpleListItem, private val list : MutableList<SimpleListItem>,private val holder: ViewHolder,private val listener : ValueChangeListener?,private val position:Int):
            TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // An emptied field counts as width "0" rather than keeping the previous number.
                if (editable == null || editable.isEmpty()) {
                    item.content = "0"
                }else{
                    item.content = editable.toString()
                }
                var value = remainingWidth(list)
                // Example: other columns at 60 and 30, and typing 20 here gives -10, so the input
                // is rejected. Clearing the field re-runs this watcher with empty text, which
                // stores "0".
                if (value < 0) {
                    ToastUtils.showMessage("表格总宽度不能超过100%")
                    item.content = null
                    holder.valueEdit?.setText("")
                } else {
                    // The varargs carry the new content and then the remainder, e.g. typing 5
                    // beside 60 and 30 sends "5" and "5.0".
                    listener?.onValueChanged(position,item.id,item.content.orEmpty(),value.toString())
                }
            }

        }

        init {
            nameView = itemView.findViewById(R.id.name)
            valueEdit = itemView.findViewById(R.id.value)
            lineView = itemView.findViewById(R.id.line)
            dragButton = itemView.findViewById(R.id.drag_btn)
        }

        /**
         * Only warns on focus loss; a width below minWidth is kept, and an empty field is checked
         * as "0".
         */
        private fun onValueFocusChanged(holder: ViewHolder,minWidth : Int,templateName : String,v: View, hasFocus: Boolean){
            if (!hasFocus) {
                var value = valueEdit?.text.toString()
                value = if (value.isEmpty()){
                    "0"
                }else{
                    value
                }
                if (minWidth != -1) {
                    if (StringValidator.isNumeric(value) && value.toFloat() < minWidth){
                        ToastUtils.showMessage("${templateName}列宽度不能小于${minWidth}%")
                    }
                }
            }
        }

        fun bind(
            mDataList: MutableList<SimpleListItem>?,
            position: Int,
            valueListener: ValueChangeListener?,
            minWidth: Int,
            templateName: String) {

            if (mDataList.isNullOrEmpty()) {
                return
            }
            val item = mDataList[position]
            val listSize = mDataList.size
            // The last row hides its divider line.
            if (position == listSize - 1) {
                lineView?.setVisibleOrGone(false)
            } else {
                lineView?.setVisibleOrGone(true)
            }
            // subValue, when present, takes priority over value as the displayed name.
            nameView?.text = if (item.subValue.isNullOrEmpty()){
                item.value
            }else{
                item.subValue
            }
            nameView?.tag = item.id

            // The watcher from this holder's previous bind is kept in the tag and removed here.
            // Without this, the setText below would fire it and overwrite a different row's item.
            valueEdit?.run {
                val oldWatcher = tag
                if (oldWatcher is TextWatcher) {
                    removeTextChangedListener(oldWatcher)
                }
            }

            // The text is set before the new watcher is attached, so binding itself does not
            // trigger validation or the listener.
            valueEdit?.setText(item.content)
            valueEdit?.setOnFocusChangeListener { v, hasFocus ->
                onValueFocusChanged(this@ViewHolder,minWidth,templateName,v,hasFocus)
            }

            val contentWatcher = ContentWatcher(item, mDataList, this@ViewHolder,valueListener,position)

            valueEdit?.addTextChangedListener(
                contentWatcher
            )
            // Stored so the next bind of this recycled holder can detach it.
            valueEdit?.run {
                tag = contentWatcher
            }

            dragButton?.setOnTouchListener(this)
        }

        /**
         * recyclerView is assigned in onCreateViewHolder and must be set before any touch.
         * Returning false leaves the event to other handlers.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) {
                recyclerView!!.startDrag(this)
            }
            return false
        }
    }

    interface ValueChangeListener {
        /**
         * value holds the edited content followed by the remaining width.
         */
        fun onValueChanged(position: Int,key: String?,vararg value: String)
    }
}
