/*
 * Tags in a mutually exclusive group coordinate over the shared Bus rather than through references
 * to each other. A click or setCurrentSelect posts a SwitchTagEvent with the requested state.
 * Every subscribed view with the same groupId handles it in onSwitchTagEvent: the targeted view
 * applies the state and posts SwitchTagCompleteEvent, while the others deselect, unless an
 * interceptor or atLeastSelectOne blocks the change. Each refreshStyle on an enabled view records
 * the outcome in the companion's groupTagMap. Views subscribe while attached to a window, plus a
 * short subscription inside setCurrentSelect.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.kotlin.base.R
import com.kotlin.base.data.bus.switchtag.SwitchTagCompleteEvent
import com.kotlin.base.data.bus.switchtag.SwitchTagEvent
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import org.jetbrains.anko.backgroundDrawable

/**
 * 多Tag切换TagView
 */
open class SwitchTagView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {


    /**
     * The map lives in the companion, so one group-to-tag table is shared by every SwitchTagView
     * in the process. setGroupTagMap swaps in a new map object, and clearGroupTags empties the
     * current one.
     */
    companion object {
        /**
         * 分组ID与选中tag的映射
         */
        private var groupTagMap: MutableMap<String, String> = mutableMapOf()

        fun getGroupTagMap(): MutableMap<String, String> = groupTagMap

        fun setGroupTagMap(groupTagMap: MutableMap<String, String>) {
            Companion.groupTagMap = groupTagMap
        }

        fun getTagByGroupId(groupId: String? = null): String? {
            if (groupId == null)
                return null
            return getGroupTagMap()[groupId]
        }

        fun clearGroupTags() {
            getGroupTagMap()?.clear()
        }

        /**
         * A null groupId is ignored, and a null tagId removes the group's entry rather than
         * storing null.
         */
        private fun updateGroupTag(groupId: String? = null, tagId: String? = null) {
            groupId?.let {
                if (tagId == null)
                    getGroupTagMap().remove(groupId)
                else
                    getGroupTagMap().put(groupId, tagId)
            }

        }
    }

    /**
     *  显示tag文字的控件
     */
    var tv_tag_name: TextView? = null
    var mRootView: View? = null
    /**
     *  是否是选中状态
     */
    var isSelect: Boolean = false
    /**
     *  是否注册了bus
     */
    var isRisister: Boolean = false
    /**
     *  处理拦截局面
     */
    private var interceptor: SwitchTagInterceptor? = null

    /**
     * 是否可以小分类disable
     */
    var canSelectDisable = true
    /**
     * 默认的单位类型
     */
    private var defaultUnitType: String = "base_unit"

    /**
     * tabviewEnable属性
     */
    private var tabViewEnable: Boolean = false

    /**
     * 是否必须要选一个
     */
    var atLeastSelectOne = false


    /**
     *  当前的tag文字
     */
    private var tagName: CharSequence? = null
    /**
     *  组ID
     */
    var groupId: CharSequence? = null
    /**
     * 选中状态的字体颜色
     */
    var tabSelectedTextColor: Int? = null

    /**
     * 选中状态的背景图
     */
    var tabSelectedBgRes: Drawable? = null

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.SwitchTagView).apply {
            tabViewEnable = getBoolean(R.styleable.SwitchTagView_tabviewEnable, false)
            atLeastSelectOne = getBoolean(R.styleable.SwitchTagView_atLeastSelectOne, false)
            tagName = getText(R.styleable.SwitchTagView_tabViewtext)
            // groupId is compared with event.groupId by equality, so views without a tagGroupId
            // attribute all share the null group.
            groupId = getText(R.styleable.SwitchTagView_tagGroupId)
            tabSelectedTextColor = getColor(R.styleable.SwitchTagView_tabTextSelectTextColor, this@SwitchTagView.resources.getColor(R.color.theme_color_main_orange_A7223))
            tabSelectedBgRes = getDrawable(R.styleable.SwitchTagView_tabSelectedBgRes) ?:this@SwitchTagView.resources.getDrawable(R.drawable.market_image_select)
        }
        initView()
        array.recycle()
    }

    /**
     * 更新状态
     */
    private fun handleClick(mRootView: View) {
        if (!canSelectDisable)
            return
        // The click does not change isSelect here. It only requests the opposite state; the view
        // changes when its own subscription delivers that event to onSwitchTagEvent.
        Bus.post(SwitchTagEvent(this.tag, !isSelect, groupId))
    }

    private fun initView() {
        val tagView = View.inflate(context, R.layout.layout_switch_tab_view, null)
        tv_tag_name = tagView.findViewById(R.id.tv_tag_name)
        mRootView = tagView.findViewById(R.id.mRootView)
        refreshStyle()
        setTagName()
        addView(tagView)
        setupClickListener()
    }

    /**
     * 处理拦截情况
     * true 表示需要拦截 false表示不需要拦截
     */
    private fun shouldIntercept(eventTag: Any?): Boolean {
        // Example: with defaultUnitType "container_unit", an event for "base_unit" or
        // "middle_unit" returns true. With "base_unit", or any value other than the two checked,
        // nothing is intercepted.
        if (defaultUnitType == "middle_unit") { //如果当前是中件来说，base为拦截
            return eventTag == "base_unit"
        }
        if (defaultUnitType == "container_unit") { //如果当前是整箱来说，base和middle为拦截
            return eventTag == "base_unit" || eventTag == "middle_unit"
        }
        return false
    }

    private fun registerBus() {
        // The flag prevents a second subscription when setCurrentSelect has already subscribed. It
        // is reset whenever the subscriptions are removed.
        if (isRisister) {
            return
        }
        Bus.bus.ofType(SwitchTagEvent::class.java)
                .subscribe {
                    onSwitchTagEvent(it)
                }.addToBus(this)
        isRisister = true
    }

    private fun onSwitchTagEvent(event: SwitchTagEvent) {
        if (event.groupId == groupId) {

            if (this.tag == event.curerntTag) {//当前tag的事件
                // With atLeastSelectOne, a deselect request is dropped while the map still records
                // this tag as the group's selection. Example: the map holds "g1" to "A", so A
                // receiving select false stays selected.
                if (atLeastSelectOne && !event.select && getTagByGroupId(groupId?.toString()) == this.tag?.toString()) {
                    return
                }
                //先处理拦截，再处理自己
                if (null != interceptor && shouldIntercept(event.curerntTag)) {
                    interceptor?.onIntercept()
                } else {
                    this@SwitchTagView.isSelect = event.select
                    refreshStyle()
                    // The completion event carries the final state, after refreshStyle has updated
                    // the style and the group map.
                    Bus.post(SwitchTagCompleteEvent(this.tag, this@SwitchTagView.isSelect, groupId))
                }
                //其他tag的事件
            } else {
                // For another tag's event this view deselects. If its interceptor blocks that tag,
                // onIntercept runs instead and this view keeps its state.
                if (null != interceptor) {
                    if (shouldIntercept(event.curerntTag)) {
                        interceptor?.onIntercept()
                    } else {
                        this@SwitchTagView.isSelect = false
                        refreshStyle()
                    }
                } else {
                    this@SwitchTagView.isSelect = false
                    refreshStyle()
                }

            }
        }
    }

    /**
     * 保存组-tag的映射关系
     */
    private fun notifyGroupState() {
        // When deselecting, the entry is removed only if it still names this tag. This way a view
        // turned off after another tag was recorded does not erase the newer entry.
        if (isSelect) {
            updateGroupTag(groupId?.toString(), this.tag?.toString())
        } else {
            if (getTagByGroupId(groupId?.toString()) == this.tag?.toString()) {
                updateGroupTag(groupId?.toString(), null)
            }
        }
    }

    private fun refreshStyle() {
        if (!canSelectDisable) {
            mRootView?.backgroundDrawable = resources.getDrawable(R.drawable.shape_switch_tab_unselect)
            tv_tag_name?.setTextColor(resources.getColor(R.color.theme_color_bg_D9D9D9))
        } else {
            if (isSelect) {//选中状态
                tabSelectedBgRes?.let {
                    mRootView?.backgroundDrawable = it
                }
                tabSelectedTextColor?.let {  tv_tag_name?.setTextColor(it) }
            } else {
                mRootView?.backgroundDrawable = resources.getDrawable(R.drawable.shape_switch_tab_unselect)
                tv_tag_name?.setTextColor(resources.getColor(R.color.theme_color_text_vice_99))
            }
            // The group map is updated only while the view is enabled; a disabled view leaves it
            // untouched.
            notifyGroupState()
        }



    }

    override fun onAttachedToWindow() {

        registerBus()
        super.onAttachedToWindow()

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Bus.removeSubscriptions(this)
        // Clearing the flag lets the next attach subscribe again.
        isRisister = false
    }

    // 设置拦截器
    fun setInterceptor(intercept: SwitchTagInterceptor,
                       defaultUnitType : String ) {
        interceptor = intercept
        this@SwitchTagView.defaultUnitType = defaultUnitType
    }


    /**
     * 设置选中状态并广播SwitchTagEvent
     */
    fun setCurrentSelect(curSelect: Boolean = true) {
        // When disabled no event is posted, so neither this view nor its group changes; only the
        // grey style is reapplied.
        if (!canSelectDisable) {
            refreshStyle()
            return
        }
        // Subscribing first lets the view receive its own event even before it is attached. The
        // flag, style and group map are only refreshed when that event arrives.
        registerBus()
        Bus.post(SwitchTagEvent(this.tag, curSelect, groupId))
        // A detached view drops the temporary subscription so it does not keep receiving group
        // events off screen.
        if (!isAttachedToWindow) {
            Bus.removeSubscriptions(this)
            isRisister = false
        }
    }

    /**
     * 设置选中状态，不发出广播
     */
    fun setSelectWithoutBoardCast(curSelect: Boolean = true) {
        // No event is posted, so other tags in the group stay as they are. refreshStyle still
        // records the state in groupTagMap while the view is enabled.
        this@SwitchTagView.isSelect = curSelect
        refreshStyle()
    }

    /**
     * A null text keeps the stored tagName and just redisplays it.
     */
    public fun setTagName(text: String? = this@SwitchTagView.tagName as? String) {
        text?.let {
            this@SwitchTagView.tagName = text
        }
        tv_tag_name?.setText(tagName)
    }

    fun updateSelectDisable(selectDisable: Boolean = true) {
        canSelectDisable = selectDisable
        refreshStyle()
    }

    private fun setupClickListener() {
        this@SwitchTagView.setOnClickListener {
            handleClick(it)
        }
    }

    fun setTagNamePadding(left: Int, top: Int, right: Int, bottom: Int) {
        tv_tag_name?.setPadding(left, top, right, bottom)
    }

    interface SwitchTagInterceptor {
        fun onIntercept()
    }

}
