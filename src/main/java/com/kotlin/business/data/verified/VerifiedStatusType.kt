/*
 * Maps an integer key to a verification state carrying label, message, drawable and color.
 */
package com.kotlin.business.data.verified

import com.kotlin.business.R

enum class VerifiedStatusType(
    var key: Int?,
    var value: String,
    var desc: String,
    var imageResId: Int,
    var textColor: Int
) {

    /**
     * A -1 here marks that this state has no image or color.
     */
    VerifiedNone(null, "未实名", "", -1, -1),
    VerifiedIng(
        1,
        "审核中",
        "您的实名认证信息已提交\n正在审核中…",
        R.drawable.smrz_image_shz,
        R.color.theme_color_main_blue_2E5DDF
    ),
    VerifiedSuccess(
        2,
        "实名认证",
        "您的实名信息已认证通过",
        R.drawable.smrz_image_rztg,
        R.color.theme_color_text_FF2EB82F
    ),
    VerifiedFail(
        3,
        "审核失败",
        "您的实名认证信息未被审核通过\n请重新提交",
        R.drawable.smrz_image_shwtg,
        R.color.theme_color_text_level_1_19
    );

    companion object {
        /**
         * Scans states in order: key 2 gives VerifiedSuccess, while null matches this null key,
         * and unknown keys like 5 fall back to VerifiedNone.
         */
        fun getVerifiedStatusTypeByKey(key: Int?): VerifiedStatusType {
            values().forEach {
                if (key == it.key) {
                    return it
                }
            }
            return VerifiedNone
        }
    }
}
