/*
 * Shows a single-choice list of print-template options for one setting, picked by an integer type
 * read from the fragment arguments, and returns the chosen option. populateOptions fills the
 * shared items list, marks the entry whose id equals selectId as selected, and shows the tip
 * panels that go with the type. The adapter is built over that same list, and a click on a
 * selected item writes its id into the object from getShareData. The id, value and type then go
 * back in a Bundle to PrintTemplateActivity. Hiding the fragment empties the list, and showing it
 * again rebuilds the list from the arguments.
 */
package com.kotlin.settingcenter.ui.setting.print

import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.adapter.CommonItemChooseAdapter
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.print.PrintEnum
import com.kotlin.altaria.injection.component.SettingComponent
import constant.BundleKeys

class TemplateConfigSelectFragment : BasePrintSettingFragment() {

    /**
     * Decides which setting the list edits; types 1 to 10 have branches. It is read from the
     * "type" argument, and Bundle.getInt gives 0 when the key is absent, so no option branch
     * matches.
     */
    var printType: Int? = null

    var adapter: CommonItemChooseAdapter? = null
    private lateinit var commonRv: RecyclerView

    /**
     * The adapter holds this same list. populateOptions only appends to it, so it must be empty
     * before each rebuild; onHiddenChanged clears it when the fragment is hidden.
     */
    var items = ArrayList<SimpleListItem>()
    /**
     * Id of the option that is currently chosen. Each generated item whose id equals it gets
     * select = true, and when it is null no item matches.
     */
    var selectId: String? = null

    private lateinit var tipsLayout: FrameLayout
    private lateinit var tips: TextView

    private lateinit var layoutTipsBig: LinearLayout
    private lateinit var tvTipsBig: TextView

    /**
     * Builds the label for a custom-field sort option. Only "desc" gets the reversed-order label
     * and every other value gets the ascending one; a null name is interpolated as the text
     * "null".
     */
    private fun buildSortedTitle(name: String?, sort: String): String {
        val label = if (sort == "desc") "倒序" else "正序"
        return "${name}${label}打印"
    }

    /**
     * Runs only while a context is attached. Otherwise adapter stays null and the later
     * adapter?.setData calls do nothing.
     */
    private fun setupRecyclerView() {
        context?.let { ctx ->
            adapter = CommonItemChooseAdapter(ctx)
            commonRv.layoutManager = LinearLayoutManager(ctx)
            commonRv.adapter = adapter
            // Hands over the same list instance that populateOptions filled, so the items already
            // built in initData show up at once.
            adapter?.setData(items)
            adapter?.setClickListenerNonNull(object :
                BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
                override fun onItemClick(item: SimpleListItem?, position: Int) {
                    // The click does work only when the clicked item's select flag is true; all
                    // other clicks are ignored.
                    if (item!!.select!!) {
                        val bundle = Bundle()
                        bundle.putString(BundleKeys.idKey(), item.id)
                        bundle.putString(BundleKeys.valueKey(), item.value)
                        printType?.let {
                            bundle.putInt("type", it)
                        }
                        // Changes the shared object in place. If getShareData returns null nothing
                        // is stored, but the bundle is still returned below.
                        getShareData()?.apply {
                            when (printType) {
                                1 -> {
                                    // Example: pageSize is 58 and the user picks "80". pageSize
                                    // becomes 80 and "sizeChanged" is put as true; picking "58"
                                    // again leaves the bundle without that flag.
                                    val oldSize = this.pageSize
                                    val newSize = item.id?.toInt()
                                    if (oldSize != newSize) {
                                        this.pageSize = newSize
                                        bundle.putBoolean("sizeChanged", true)
                                    }
                                }

                                2 -> {
                                    extension?.printNum = item.id
                                }

                                3 -> {
                                    extension?.pageStyle = item.id
                                }

                                4 -> {
                                    extension?.fontSize = item.id
                                }

                                5 -> {
                                    extension?.printQRCode = item.id
                                }

                                6 -> {
                                    // A numeric id is stored as an Int, so "216" becomes 216. An
                                    // id that does not parse falls back to 1, which is also the
                                    // first option's id.
                                    this.realPagerWidth = (item.id?.toIntOrNull() ?: 1)
                                }

                                7 -> {
                                    extension?.multiSpecification = item.id
                                }

                                8 -> {
                                    // Type-8 ids have the form method_order, so "two_desc" sets
                                    // sortMethod "two" and sortOrder "desc". Custom-field ids
                                    // split the same way, giving the field id and the order.
                                    item.id?.split("_")?.let { r ->
                                        extension?.sortMethod = r[0]
                                        extension?.sortOrder = r[1]
                                    }
                                }

                                9 -> {
                                    extension?.headSpace = item.id
                                }

                                10 -> {
                                    extension?.pageOverflowHeight = item.id
                                }
                            }
                        }
                        // The result is delivered only when the host context is
                        // PrintTemplateActivity; in any other host the shared data is still
                        // changed.
                        if (ctx is PrintTemplateActivity) {
                            ctx.finishWithResult(bundle)
                        }
                    }
                }
            })
        }
    }

    /**
     * Rebuilds printType, selectId and the option list from the arguments. Because items is
     * appended to, each caller must start with an empty list.
     */
    private fun restoreArguments() {
        arguments?.let {
            printType = it.getInt("type")
        }

        // When the "selectId" argument is missing, the earlier selectId is kept.
        arguments?.getString("selectId")?.let {
            selectId = it
        }
        populateOptions()
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Fills items before onViewReady creates the adapter, so the first setData already has the
        // options.
        restoreArguments()
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        // The adapter is built only after the views are bound and items is filled.
        setupRecyclerView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Hiding empties the list so that the next show does not add duplicates; showing rebuilds it
     * from the arguments and pushes it to the adapter.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            items.clear()
            adapter?.setData(items)
        } else {
            restoreArguments()
            adapter?.setData(items)
        }
    }

    /**
     * The one-line tip panel is visible only for types 1 and 5 and is hidden for every other type.
     */
    private fun updateTipsLayout() {
        when (printType) {
            1 -> {
                tipsLayout.setVisibleOrGone(true)
                tips.text = "打印纸的宽度 单位毫米"
            }

            5 -> {
                tipsLayout.setVisibleOrGone(true)
                tips.text = "针式打印机超高速模式请合用二维码"
            }

            else -> {
                tipsLayout.setVisibleOrGone(false)
            }
        }
    }

    /**
     * The multi-line tip panel is visible only for types 9 and 10 and is hidden otherwise.
     */
    private fun updateBigTipsLayout() {
        when (printType) {
            9 -> {
                layoutTipsBig.setVisibleOrGone(true)
                tvTipsBig.text =
                    "1、顶空设置和打印机的顶空设置不是同一个\n2、如果您的打印机已经设置了顶空，建议这里不要设置\n3、部分打印机自带顶空设置（如：爱普生），请在设置顶空前，先确认打印效果。"

            }
            10 -> {
                layoutTipsBig.setVisibleOrGone(true)
                tvTipsBig.text =
                    "1、部分打印机在顶空为0时，依然会有10mm左右的的留白，这些留白会导致打印时，无法打印完整。\n2、如果遇到这种情况，请用尺子测量一下顶部留白的高度，然后在下列选项中选择对应的高度即可。"

            }
            else -> {
                layoutTipsBig.setVisibleOrGone(false)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_config_select

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectTemplateConfigSelectFragment(this)
    }

    /**
     * Binds the lateinit views. This must happen before restoreArguments, because populateOptions
     * changes tipsLayout and layoutTipsBig right away.
     */
    override fun initViews(contentView: View) {
        tvTipsBig = contentView.findViewById(R.id.tvTipsBig)
        layoutTipsBig = contentView.findViewById(R.id.layoutTipsBig)
        tips = contentView.findViewById(R.id.tips)
        tipsLayout = contentView.findViewById(R.id.tips_layout)
        commonRv = contentView.findViewById(R.id.mCommonRv)
    }

    /**
     * Updates both tip panels, then appends one SimpleListItem per option for the current
     * printType. Titles and values come from PrintEnum lookups keyed by the option id, except for
     * types 8, 9 and 10. A printType outside 1 to 10 adds nothing.
     */
    fun populateOptions() {
        updateTipsLayout()
        updateBigTipsLayout()
        when (printType) {
            1 -> {
                val pages = listOf("58", "80", "110", "120", "241", "655")
                for (page in pages) {
                    items.add(
                        SimpleListItem(
                            id = page,
                            type = printType,
                            value = PrintEnum.getPrintPageSize(page),
                            select = page == selectId,
                            titleText = PrintEnum.getPrintPageSize(page)
                        )
                    )
                }
            }
            2 -> {
                val numbers = listOf("one", "two", "three", "four", "five")
                for (number in numbers) {
                    items.add(
                        SimpleListItem(
                            id = number,
                            type = printType,
                            value = PrintEnum.getPrintNumber(number),
                            select = number == selectId,
                            titleText = PrintEnum.getPrintNumber(number)
                        )
                    )
                }
            }
            3 -> {
                // The option list depends on the stored page size: 241 gives four styles and any
                // other size gives three.
                val styles = if (getShareData()?.pageSize == 241) listOf(
                    "one",
                    "two",
                    "three",
                    "four"
                ) else listOf("one", "two", "three")
                for (style in styles) {
                    items.add(
                        SimpleListItem(
                            id = style,
                            type = printType,
                            value = PrintEnum.getPrintStyle(style),
                            select = style == selectId,
                            titleText = PrintEnum.getPrintStyle(style)
                        )
                    )
                }
            }
            4 -> {
                val sizes = listOf("small", "medium", "large")
                for (size in sizes) {
                    items.add(
                        SimpleListItem(
                            id = size,
                            type = printType,
                            value = PrintEnum.getPrintFontSize(size),
                            select = size == selectId,
                            titleText = PrintEnum.getPrintFontSize(size)
                        )
                    )
                }
            }
            5 -> {
                val qrs = listOf("store", "document", "none")
                for (qr in qrs) {
                    items.add(
                        SimpleListItem(
                            id = qr,
                            type = printType,
                            value = PrintEnum.getPrintQR(qr),
                            select = qr == selectId,
                            titleText = PrintEnum.getPrintQR(qr)
                        )
                    )
                }
            }
            6 -> {
                // The "1" option is the same value that type 6 falls back to when an id does not
                // parse.
                val values = listOf("1", "216", "204")
                for (value in values) {
                    items.add(
                        SimpleListItem(
                            id = value,
                            type = printType,
                            value = PrintEnum.getPrintPagerWidth(value),
                            select = value == selectId,
                            titleText = PrintEnum.getPrintPagerWidth(value)
                        )
                    )
                }
            }
            7 -> {
                // The options are listed as "two" first and then "one".
                val sizes = listOf("two", "one")
                for (size in sizes) {
                    items.add(
                        SimpleListItem(
                            id = size,
                            type = printType,
                            value = PrintEnum.getOptionsPrint(size),
                            select = size == selectId,
                            titleText = PrintEnum.getOptionsPrint(size)
                        )
                    )
                }
            }
            8 -> {
                // Three sort methods, each with both orders, give six fixed options with ids such
                // as "one_asc" and "three_desc".
                buildMap<String, MutableList<String>> {
                    put("one", mutableListOf("asc", "desc"))
                    put("two", mutableListOf("asc", "desc"))
                    put("three", mutableListOf("asc", "desc"))
                }.forEach { (key, xName) ->
                    xName.forEach { n ->
                        val flagKey = "${key}_$n"
                        items.add(
                            SimpleListItem(
                                id = flagKey,
                                type = printType,
                                value = PrintEnum.getGoodsSort(flagKey),
                                select = flagKey == selectId,
                                titleText = PrintEnum.getGoodsSort(flagKey),
                                sort = if (n == "asc") 1 else 0
                            )
                        )
                    }
                }
                // After the fixed options, each enabled custom field adds an ascending and a
                // descending option with an id of the form fieldId_asc or fieldId_desc. If
                // customFieldList or its fields are null, nothing is added.
                customFieldList?.fields?.filter {
                    it.enabled == true
                }?.also {
                    for (e: CustomField in it) {
                        listOf("asc", "desc").forEach { n ->
                            val id = "${e.fieldId}_$n"
                            items.add(
                                SimpleListItem(
                                    id = id,
                                    type = printType,
                                    value = buildSortedTitle(e.fieldName, n),
                                    select = id == selectId,
                                    titleText = buildSortedTitle(e.fieldName, n),
                                    sort = if (n == "asc") 1 else 0
                                )
                            )

                        }
                    }
                }

            }
            9 -> {
                // Eleven options from 0mm to 10mm in 1 mm steps. Here the id, value and title are
                // all the same string.
                val pages = listOf(
                    "0mm",
                    "1mm",
                    "2mm",
                    "3mm",
                    "4mm",
                    "5mm",
                    "6mm",
                    "7mm",
                    "8mm",
                    "9mm",
                    "10mm"
                )
                for (page in pages) {
                    items.add(
                        SimpleListItem(
                            id = page,
                            type = printType,
                            value = page,
                            select = page == selectId,
                            titleText = page
                        )
                    )
                }

            }
            10 -> {
                // Six options from 0mm to 10mm in 2 mm steps. The id, value and title are the same
                // string, and the click handler stores that string in pageOverflowHeight.
                val pages = listOf("0mm", "2mm", "4mm", "6mm", "8mm", "10mm")
                for (page in pages) {
                    items.add(
                        SimpleListItem(
                            id = page,
                            type = printType,
                            value = page,
                            select = page == selectId,
                            titleText = page
                        )
                    )
                }

            }
        }
    }
}
