/*
 * Shows a list dialog anchored to the bottom of the screen, where the user picks one
 * SimpleListItem and the choice goes to an ItemSelectListener. newInstance packs the list, the
 * preselected id and the title into the arguments Bundle. initData unpacks them into fields,
 * initViews binds the views, and initView wires up the close button, the title, the adapter and
 * the selection marks. initViews must run before initView, because the view fields are lateinit
 * and reading one before it is set throws. onStart then pins the window to the bottom at full
 * width and a fixed height.
 */
package com.kotlin.business.ui.weiget

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.adapter.CommonItemChooseAdapter
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.ui.fragment.dialog.BaseDialogFragment
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.business.R

class BaseBottomSelectDialogFragment:BaseDialogFragment() {

    /**
     * Held only as a field, not in the arguments Bundle; it receives the id and value of the
     * chosen item.
     */
    var selectListener: ItemSelectListener? = null
    var items = arrayListOf<SimpleListItem>()
    /**
     * -1 means nothing is preselected, so updateSelection keeps whatever select flags the items
     * arrived with.
     */
    var selectId = -1L
    var dialogTitle: String? = null
    private lateinit var mCommonRv: RecyclerView
    private lateinit var line: View
    private lateinit var title_store: TextView
    private lateinit var image_close: ImageView
    var adapter: CommonItemChooseAdapter? = null

    private fun updateSelection(){
        if (selectId != -1L) {
            for (item in items) {
                // Ids are strings, so the match compares text: a selectId of 42 marks only items
                // whose id is "42" and clears the flag on every other item.
                item.select = item.id == selectId.toString()
            }
        }
        // Setting the data again lets the adapter show the updated flags.
        adapter?.setData(items)
    }

    private fun setupRecyclerView(){
        adapter = CommonItemChooseAdapter(activity!!)
        mCommonRv.layoutManager = LinearLayoutManager(activity!!)
        mCommonRv.adapter = adapter
        adapter?.setData(items)
        adapter?.setClickListenerNonNull(object : BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
            override fun onItemClick(t: SimpleListItem?, position: Int) {
                // A click reports the item and closes the dialog only when the item's select flag
                // is true; otherwise nothing happens here.
                if (t!!.select!!){
                    selectListener?.onItemSelected(t.id,t.value)
                    dismiss()
                }
            }
        })
    }

    companion object {
        fun newInstance(title: String? = null,
                        dataList: java.util.ArrayList<SimpleListItem>,
                        ledgerId:Long,
                        listSelectCallBack: ItemSelectListener? = null
        ): BaseBottomSelectDialogFragment {
            val args = Bundle()
            // The list has to be a java.util.ArrayList so it can be stored as a Serializable and
            // cast back to ArrayList in initData.
            args.putSerializable("DATALIST", dataList)
            args.putLong("SELECTID", ledgerId)
            args.putString("DIALOGTITLE",title)
            val fragment = BaseBottomSelectDialogFragment()
            fragment.selectListener = listSelectCallBack
            fragment.arguments = args
            return fragment
        }
    }

    override fun initData() {
        arguments?.getSerializable("DATALIST")?.let {
            items = it as ArrayList<SimpleListItem>
        }
        arguments?.getLong("SELECTID")?.let {
            selectId = it
        }
        arguments?.getString("DIALOGTITLE")?.let {
            dialogTitle = it
        }
    }

    override fun initImmersionBar() {

    }

    override fun initView() {
        image_close.setOnClickListener {
            dismiss()
        }
        dialogTitle?.let {
            title_store.text = it
        }
        setupRecyclerView()
        updateSelection()
    }

    override fun initViews(view: View) {
        image_close = view.findViewById(R.id.image_close)
        title_store = view.findViewById(R.id.title_store)
        line = view.findViewById(R.id.line)
        mCommonRv = view.findViewById(R.id.mCommonRv)
    }

    override fun onStart() {
        super.onStart()
        // Bottom gravity, full width and the pixel height from getHeight place the window along
        // the bottom edge; BottomAnimation styles how it enters and leaves.
        mWindow?.setGravity(Gravity.BOTTOM)
        mWindow?.setWindowAnimations(R.style.BottomAnimation)
        mWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getHeight())
    }

    /**
     * 弹窗高度
     */
    fun getHeight():Int =
            DisplayUtils.getDimensionResPixels(R.dimen.dp_476)

    override fun setLayoutId(): Int {
        return R.layout.fragment_data_select_list_dialog
    }

    interface ItemSelectListener {
        fun onItemSelected(id: String?, value: String?)
    }
}
