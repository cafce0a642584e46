/*
 * Holds the app's process-wide settings as mutable companion fields, alongside preference keys and
 * endpoint constants. Many scan settings are kept twice, once for sales orders and once for every
 * other order type, and the current orderType decides which copy each accessor reads or writes.
 * Several preference-backed values use a nullable cache: the getter loads the value from
 * AppPrefsUtils on first use, and the setter updates both the cache and the preferences. Fields
 * marked @Volatile make single reads and writes visible across threads.
 */
package com.kotlin.base.common

import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.utils.AppPrefsUtils
import java.io.File

class BaseConstant {
    companion object {
        const val STORE_SP_NAME = "x_store"
        const val STORE_CONFIG_SP_NAME = "x_store_config"
        @Volatile
        var userId: String? = null
        /**
         * code and alias hold the scan setting for non-sales orders, while salesCode and
         * salesAlias hold it for sales orders; tagName and selectedAlias choose between the two by
         * the current orderType.
         */
        @Volatile
        var code: String? = null
        @Volatile
        var alias: String? = null
        @Volatile
        var salesCode: String? = null
        @Volatile
        var salesAlias: String? = null
        /**
         * orderType=OrderType.sales 时，true，表示出库订单支持打开扫描模式
         * false，表示订单支持取消扫描模式
         */
        @Volatile
        var salesScanFlag: Boolean = false
        /**
         * The scan mode for non-sales order types; refreshScanFlag picks between this and
         * salesScanFlag.
         */
        @Volatile
        var scanFlag: Boolean = false
        /**
         * Only refreshScanFlag writes this. After orderType or either per-type flag changes, it
         * keeps its old value until refreshScanFlag is called again.
         */
        @Volatile
        private var activeScanFlag: Boolean = false
        const val TOKEN_KEY = "token"
        const val LOGIN_KEY = "KEY_SP_LOGIN"
        const val ADDRESS_SELECT_KEY = "ADRESS_SELECT"
        @Volatile
        var priceType: Int? = null
        //是否是调试模式
        @JvmField
        val DEBUG: Boolean = false
        /**
         * The literal 1E6 is a Double, so a Long file size must be converted before it is compared
         * with this.
         */
        const val MAX_FILE_SIZE = 1E6
        @Volatile
        var innerScanFlag: Boolean = false
        @Volatile
        var scanToneEnabled: Boolean = false
        @Volatile
        var cameraScanEnabled: Boolean = false
        @Volatile
        var appSource: String? = "1"
        const val DB_NAME = "xstore_db"
        const val ORDER_LIST_REQ_KEY = "ORDERLISTREQ"
        const val CART_PRICE_TYPE_ID_KEY = "CART_PRICETYPE_ID"
        const val CUT_PICTURE_KEY = "XStoreCutPicture"
        /**
         * Nullable caches: null means the preference has not been read yet. Each matching getter
         * loads it once, and each setter overwrites both the cache and the stored preference.
         */
        private var showScanButton: Boolean? = null
        /**
         * 是否启用PDA扫描累加
         */
        private var pdaScanCumSum: Boolean? = null
        /**
         * 保存是否启用扫码提示音的临时变量
         */
        private var cameraScanPromptTone: Boolean? = null
        @Volatile
        var innerNotificationSound: Boolean = false
        private var notificationSound: Boolean? = null
        /**
         * Computed once, on first access. If appContext is still null then, the parent path is
         * empty and the result stays "/image" for the rest of the process. Otherwise a parent of
         * "/data/app" gives "/data/app/image", because File.toString drops the trailing slash.
         */
        val IMAGEDIR: String by lazy {
            File((BaseLibraryProvider.appContext?.filesDir?.parent ?: "") + "/image/").toString()
        }
        var initialized: Boolean = false
        const val SCAN_REQUEST_CODE: Int = 1400324504
        var scanTime: Long = -1
        var userName: String = ""
        var userAccount: String = ""
        var loginTime: Long = -1
        const val MOCK_BASE_URL = "http://mock.demo-one.example/mock/"
        const val GATEWAY_URL_HTTP = "http://gateway.demo-two.example/"
        const val PASSPORT_URL_HTTP = "http://passport.demo-two.example/"
        const val MOBILE_URL_HTTP = "http://mobile.demo-two.example/"
        const val GATEWAY_URL_HTTPS = "https://gateway.demo-three.example/"
        const val PASSPORT_URL_HTTPS = "https://passport.demo-three.example/"
        const val MOBILE_URL_HTTPS = "https://mobile.demo-three.example/"
        const val GATEWAY_URL_RELEASE = "https://gateway.demo-four.example/"
        const val PASSPORT_URL_RELEASE = "https://passport.demo-four.example/"
        const val MOBILE_URL_RELEASE = "https://mobile.demo-four.example/"

        /**
         * These are vars that start at the release constants, so they can be changed at runtime
         * without touching the constants.
         */
        @Volatile
        var gatewayUrl: String = GATEWAY_URL_RELEASE
        @Volatile
        var passportUrl: String = PASSPORT_URL_RELEASE
        @Volatile
        var mobileUrl: String = MOBILE_URL_RELEASE

        /** 客户等级: the sales cart client's own price type (CartInfo.clientPriceTypeId), used where the cart is on 上次价. */
        @Volatile
        var lastRefreshTime: Long? = null
        /**
         * 企业实名认证状态（VerifiedStatusType.key），未查询或退出登录时为 null
         */
        @Volatile
        var verifiedStatus: Int? = null

        /** 是否平板（大屏）设备 */
        val isTablet: Boolean
            get() = (com.kotlin.base.common.BaseApplication.context.resources.configuration.screenLayout and
                    android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE
        /**
         * The PEM header, the base64 body lines and the footer are joined with newlines so the
         * string keeps standard PEM layout.
         */
        const val PUBLIC_KEY = "-----BEGIN PUBLIC KEY-----\n" +
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCR1xKfkuvBB43Q1hgZ4G8JPHV\n" +
                "OKr2qt108yuFVBlWFxQcYpK3giFMgl1ClxxX3Qoo7cem0ND0TBJ55gPvYKs/9lwX\n" +
                "sXa8uZiEXRY6RxINSUI21vVaC9KEjxcp7XQjkJOlxPsYvCLbR17VNW/+vl9x/xE/\n" +
                "I5/NiMQ74zcpmXRSeQIDAQAB\n" +
                "-----END PUBLIC KEY-----"
        /**
         * 出库：1、入库：2
         */
        @Volatile
        var orderType: String? = null
            get() {
                // A null order type becomes the sales key on the first read. Until something
                // assigns orderType, every per-type accessor below therefore takes the sales
                // branch.
                if (field == null) {
                    field = OrderType.sales.key
                }
                return field
            }
        /**
         * 出库
         */
        val TYPE_SALE = 1
        /**
         * 入库
         */
        val TYPE_RETURN = 2
        /**
         * 无用标示
         */
        val TYPE_NONE = -0x1
        /**
         * 单据ID有效期
         */
        var expireTime: Long = -1
        /**
         * 购物车ID有效期
         */
        var cartTime: Long = -1

        /** 默认仓库 (the store's warehouse marked default), -1 before the warehouses are loaded */
        val defaultWarehouseId: Long
            get() = AppSettings.stocks?.firstOrNull { it.isDefault == 1 }?.warehouseId?.toLong() ?: -1L

        val FROM_TYPE_KEY = "fromType"

        val isShowScanButton: Boolean
            get() {
                // Read from preferences only while the cache is null; after setShowScanButton,
                // later reads use the cached value.
                if (showScanButton == null) {
                    showScanButton = AppPrefsUtils.getBooleanOrDefault("SHOW_SCAN_BUTTON", true, true)
                }
                return showScanButton!!
            }

        /**
         * 是否启用扫码提示音
         */
        fun isCameraScanPromptToneEnabled(): Boolean {
            // The value is loaded lazily and then cached, the same way as isShowScanButton;
            // setCameraScanPromptTone keeps the cache and the preference in step.
            if (null == cameraScanPromptTone) {
                cameraScanPromptTone = AppPrefsUtils.getBooleanOrDefault("isCameraScanPromptToneEnable", true, true)
            }
            return cameraScanPromptTone!!
        }
        /**
         * 刷新扫描模式
         */
        fun refreshScanFlag(): Boolean {
            // Copies the flag for the current order type into activeScanFlag. For example, with
            // orderType at the sales key and salesScanFlag true, this returns true whatever
            // scanFlag holds.
            activeScanFlag = if (orderType == OrderType.sales.key) {
                salesScanFlag
            } else {
                scanFlag
            }
            return activeScanFlag
        }

        fun isPdaScanCumSum(): Boolean {
            // Loaded on first call and cached; setPdaScanCumSum replaces both the cache and the
            // stored value.
            if (null == pdaScanCumSum) {
                pdaScanCumSum = AppPrefsUtils.getBooleanOrDefault("isPDAScanCumSum", true, false)
            }
            return pdaScanCumSum!!
        }

        fun resetScanFlags() {
            // This clears only these three flags. The per-type scanFlag and salesScanFlag, and
            // activeScanFlag, are left unchanged.
            innerScanFlag = false
            scanToneEnabled = false
            cameraScanEnabled = false
        }

        fun setCameraScanPromptTone(isCameraScanPromptToneEnable: Boolean) {
            // The cache is updated before persisting, so isCameraScanPromptToneEnabled returns the
            // new value at once.
            cameraScanPromptTone = isCameraScanPromptToneEnable
            AppPrefsUtils.putBoolean("isCameraScanPromptToneEnable", isCameraScanPromptToneEnable)
        }

        /**
         * 保存打开扫码界面时的扫码方式
         * alias: PDA扫码，code:苹果打码
         */
        fun setCodeForType(value: String?) {
            // Writes the alias pair, which selectedAlias reads back for the same order type.
            if (orderType == OrderType.sales.key) {
                salesAlias = value
            } else {
                alias = value
            }
        }

        fun setAliasForType(value: String?) {
            // Writes the code pair, which tagName reads back for the same order type.
            if (orderType == OrderType.sales.key) {
                salesCode = value
            } else {
                code = value
            }

        }

        fun setScanFlagForType(value: Boolean) {
            // Writes only the current type's flag; callers need refreshScanFlag to update
            // activeScanFlag.
            if (orderType == OrderType.sales.key) {
                salesScanFlag = value
            } else {
                scanFlag = value
            }

        }

        fun setNotificationSound(sound: Boolean) {
            // The cache and the preference change together. innerNotificationSound is a separate
            // field that this does not touch.
            notificationSound = sound
            AppPrefsUtils.putBoolean("need_inner_notification_sound", sound)
        }

        /**
         * 保存是否启用PDA扫描累加
         */
        fun setPdaScanCumSum(isPDAScanCumSum: Boolean) {
            pdaScanCumSum = isPDAScanCumSum
            AppPrefsUtils.putBoolean("isPDAScanCumSum", isPDAScanCumSum)
        }

        /**
         * alias: PDA扫码，code:苹果打码
         */
        @Volatile
        var selectedAlias: String? = null
            get() {
                // Recomputed on every read from the current order type. The backing field only
                // keeps the last result, and the private setter stops outside writes.
                field = if (orderType == OrderType.sales.key) {
                    salesAlias
                } else {
                    alias
                }
                return field
            }
            private set

        @Volatile
        var tagName: String? = null
            get() {
                // Like selectedAlias, but it reads salesCode or code instead.
                field = if (orderType == OrderType.sales.key) {
                    salesCode
                } else {
                    code
                }
                return field
            }
            private set

        /**
         * 保存是否显示扫描按钮
         */
        fun setShowScanButton(show: Boolean) {
            // Updates the cache and the preference so that isShowScanButton reflects the change
            // without another preference read.
            showScanButton = show
            AppPrefsUtils.putBoolean("SHOW_SCAN_BUTTON", show)
        }

        val isNotificationSound: Boolean
            get() {
                if (notificationSound == null) {
                    // Read from preferences only while the cache is null, then served from the
                    // cache until setNotificationSound changes it.
                    notificationSound = AppPrefsUtils.getBoolean("need_inner_notification_sound", true)
                }
                return notificationSound!!
            }
    }
}
