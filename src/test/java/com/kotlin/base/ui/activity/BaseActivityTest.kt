/*
 * Checks that BaseActivity's SMS permission request, made from a set-up ChatActivity, answers
 * false while SEND_SMS or READ_SMS is missing and true once both are granted.
 */
package com.kotlin.base.ui.activity

import android.Manifest
import com.kotlin.business.ui.ChatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** BaseActivity's permission requests answer through Permission. */
@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    private val activity = Robolectric.buildActivity(ChatActivity::class.java).setup().get()

    @Test
    fun permissionAnswersTrueOnlyWhenTheWholeGroupIsGranted() {
        val answers = mutableListOf<Boolean>()
        // Nothing is granted yet, so the first answer is false. After SEND_SMS alone the second
        // answer is still false, because READ_SMS is missing.
        activity.requestSmsPermission { answers.add(it) }
        shadowOf(activity.application).grantPermissions(Manifest.permission.SEND_SMS)
        activity.requestSmsPermission { answers.add(it) }
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_SMS)
        activity.requestSmsPermission { answers.add(it) }
        assertEquals(listOf(false, false, true), answers)
    }
}
