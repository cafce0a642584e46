/*
 * Wraps a single nullable sale setting string for a staff member.
 */
package com.kotlin.usercenter.data.protocol.staff

data class StaffSettingBean(
        val saleSetting        : String?
);
