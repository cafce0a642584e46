package com.zenvidex.xstore.push

import android.app.Notification
import android.app.NotificationManager
import android.net.Uri
import com.kotlin.base.utils.PushSettingManager
import com.kotlin.clientcenter.StandInSession
import com.tencent.android.tpush.XGPushManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import server.StubServer
import testing.Wait
import testing.Wait.await

/** Push: a message the push SDK delivers shows its notification and plays its voice prompt (TencentPushReceiver). */
@RunWith(RobolectricTestRunner::class)
class PushMessageTest {
    private val players = ArrayList<ShadowMediaPlayer>()

    @Before
    fun start() {
        StandInSession.start()
        // as loading preloads them: the store's push settings (a new store has every voice prompt on)
        PushSettingManager.retryRequestSetting().await()
        PushConfig.initPush(RuntimeEnvironment.getApplication())
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
    }

    @After
    fun stop() {
        StubServer.stop()
    }

    /** A new mall order: its notification carries the order sound by its numeric id, and the receiver plays that sound. */
    @Test
    fun orderMessageShowsItsNotificationAndPlaysItsSound() {
        val app = RuntimeEnvironment.getApplication()
        val orderSound = "android.resource://${app.packageName}/2131755009"
        // the device's media engine knows that sound (Robolectric decodes no audio)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(orderSound), ShadowMediaPlayer.MediaInfo(1500, 0))
        val text = "您有一笔新的商城订单，请及时处理"
        XGPushManager.deliverNotification(app, "新订单", text, "channel_id_order", "new_order_new")

        Wait.until("the order sound to play") { players.any { it.state == ShadowMediaPlayer.State.STARTED } }
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(text, shown.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(Uri.parse(orderSound), shown.sound)
        assertEquals(DataSource.toDataSource(orderSound), players.single().dataSource)
    }
}
