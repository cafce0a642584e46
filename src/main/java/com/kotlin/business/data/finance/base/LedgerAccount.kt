/*
 * Holds one ledger account as a serializable record and maps its card type to a drawable icon,
 * with an optional fallback when no type matches.
 */
package com.kotlin.business.data.finance.base

import com.kotlin.business.R
import java.io.Serializable

/**
 * Every property has a default, so an instance can be built with no arguments; isCpcnAccount is
 * the only non-nullable property and defaults to 2.
 */
data class LedgerAccount(
    var balance: Long? = null, // 当前余额
    var cardName: String? = null,
    var cardNo: String? = null,
    var cardType: String? = null, // 1:现金,2:银行卡,3:支付宝,4:微信,5:其他
    var companyId: Long? = null,// 所属公司
    var createAt: String? = null, // 创建时间
    var debit: Double? = null,
    var isCustom: Boolean? = false,
    var ledgerId: Long? = null,
    var ledgerName: String? = null, // 账目名
    var status: String? = null, // 账目状态
    var updateAt: String? = null,
    var userId: Long? = null,

    var isCpcnAccount: Int = 2, // 是否是cpcn账户，1是，2否
    var cpcnBalance: Long? = null, // cpcn账户余额
    var frozenAmount: Long? = null, // cpcn账户冻结金额
    var cpcnStatus: String? = null, // cpcn账户状态
    var cpcnUserName: String? = null, // cpcn账户用户名称
    var cpcnUserType: String? = null, // cpcn账户用户类型
) : Serializable {
    /**
     * cardType values "1" through "6" map to fixed icons, and any other value, null included,
     * falls through the elvis operator. Example: cardType "7" gives icon_qt by default, or null
     * when needDefault is false.
     */
    companion object {
        // needDefault: 没有匹配的图标时是否返回qt图标
        fun getLedgerAccountIcon(
            ledgerAccount: LedgerAccount,
            needDefault: Boolean = true
        ) = when (ledgerAccount.cardType) {
            "1" -> R.drawable.icon_xj
            "2" -> R.drawable.icon_yhk
            "3" -> R.drawable.icon_zfb
            "4" -> R.drawable.icon_wx
            "5" -> R.drawable.icon_qt
            "6" -> {
                // 特定的内部账户使用单独的图标
                if (ledgerAccount.ledgerId == -10101001L)
                    // A cardType "6" account gets this icon only when its ledgerId is exactly
                    // -10101001; a null or any other ledgerId gets icon_smsk.
                    R.drawable.icon_smsk_u
                else
                    R.drawable.icon_smsk
            }

            else -> null
        } ?: if (needDefault) R.drawable.icon_qt else null
    }
}
