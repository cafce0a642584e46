/*
 * Process-wide runtime settings kept in a singleton, with volatile fields that any thread can read
 * and write. Most fields are plain values with no notification. configChanged is the exception: it
 * changes only through dispatchConfigChanged, which stores the new flag and then calls each
 * registered listener in the order it was added. The two order-number properties are not stored.
 * Each read looks up the current operation setting in SettingManager again.
 */
package com.kotlin.base.common

import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.setting.OrderNumType
import com.kotlin.base.utils.SettingManager

/**
 * 全局运行时配置
 */
object AppSettings {
    @Volatile var initialized: Boolean = false

    /**
     * Changing these flags does not call dispatchConfigChanged, so listeners only hear about
     * changes when a caller dispatches one explicitly.
     */
    @Volatile var orderOutStepLibrary: Boolean = false
    @Volatile var priorityLastQuote: Boolean = false
    @Volatile var orderGoodsCost: Boolean = false
    @Volatile var negativeStockCanNotBilling: Boolean = false
    @Volatile var orderInStepLibrary: Boolean = false
    @Volatile var purchasePriorityLastQuote: Boolean = false
    /** 收款金额默认等于应收金额（操作设置 collectionEqualPayable） */
    @Volatile var collectionEqualPayable: Boolean = false

    var _billingChanged: Boolean = false

    @Volatile var configChanged: Boolean = false
        /**
         * Holds the last value passed to dispatchConfigChanged.
         */
        private set

    /**
     * 更新配置变化状态并通知所有监听
     */
    fun dispatchConfigChanged(billingChanged: Boolean) {
        // The flag is stored before any listener runs, so a listener that reads configChanged sees
        // the new value.
        configChanged = billingChanged
        if (listeners.isNotEmpty()) {
            val iterator: Iterator<CommonListener> = listeners.iterator()
            while (iterator.hasNext()) {
                iterator.next().onConfigChanged(billingChanged)
            }
        }
    }

    /**
     * Listeners are kept in registration order, and dispatchConfigChanged walks this list directly
     * with its iterator.
     */
    private var listeners: ArrayList<CommonListener> = ArrayList()

    /**
     * 添加配置变化监听（已存在时不重复添加）
     */
    fun addConfigChangeListener(configChangeListener: CommonListener) {
        // contains compares with equals, so a listener equal to one already registered is not
        // added again and is notified only once per dispatch.
        if (!listeners.contains(configChangeListener)) {
            listeners.add(configChangeListener)
        }
    }

    /**
     * 移除配置变化监听
     */
    fun removeConfigChangeListener(configChangeListener: CommonListener) {
        // Removing a listener that was never added does nothing.
        listeners.remove(configChangeListener)
    }

    @Volatile var debugMode: Boolean = false

    @Volatile var priceTypeId: Long? = null
    @Volatile var stocks: MutableList<StockBean>? = null
    @Volatile var selectedStock: StockBean? = null
    @Volatile var scale: Double = 1.0
    @Volatile var continuousSweepCode = true

    @Volatile var priceDecimal: Int = 0
    @Volatile var quantityDecimal: Int = 0
    @Volatile var pageSize: Int = 1
    // 库存开单当前的单据类型（HttpBusinessConstant.BILLING_TYPE_IN 入库 = 3，出库、调拨）
    @Volatile var receiptsType: Int = 3

    /**
     * 是否启用单号清零规则
     * 依据 SettingManager 中的操作设置判断
     */
    val isZeroOrderNum: Boolean
        get() {
            // The value is recomputed on every read, so it follows changes to SettingManager. If
            // operationSetting is null, a null key is passed to getMethodByKey.
            val exists: Boolean =
                (OrderNumType.getMethodByKey(SettingManager.settingResultInfo.operationSetting?.orderNum) == OrderNumType.zero)
            return exists
        }

    /**
     * 是否启用初始单号规则
     * 依据 SettingManager 中的操作设置判断
     */
    val isInitOrderNum: Boolean
        get() {
            // Same lookup as isZeroOrderNum, but compared against OrderNumType.initOrder.
            val exists: Boolean =
                (OrderNumType.getMethodByKey(SettingManager.settingResultInfo.operationSetting?.orderNum) == OrderNumType.initOrder)
            return exists
        }
}
