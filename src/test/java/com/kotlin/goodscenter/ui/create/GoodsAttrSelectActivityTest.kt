package com.kotlin.goodscenter.ui.create

import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.common.BaseApplication
import com.kotlin.clientcenter.StandInSession
import com.kotlin.clientcenter.StandInSession.await
import com.kotlin.goodscenter.data.protocol.AttrBeanOptionReq
import com.kotlin.goodscenter.data.protocol.AttrBeanReq
import com.kotlin.goodscenter.data.respository.AttrRepository
import com.kotlin.goodscenter.service.impl.AttrServiceImpl
import com.kotlin.goodscenter.ui.create.attrs.GoodsAttrSelectActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import server.StubServer
import testing.Wait

/** J13's attribute picker: it lists the store's attributes with their options, as the server keeps them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class GoodsAttrSelectActivityTest {

    @Before
    fun login() {
        StandInSession.start()
        ARouter.openDebug()
        ARouter.init(RuntimeEnvironment.getApplication())
    }

    @After
    fun stop() = StubServer.stop()

    @Test
    fun listsTheStoresAttributes() {
        AttrServiceImpl().apply { repository = AttrRepository() }
            .save(AttrBeanReq("规格", listOf(AttrBeanOptionReq("500ml"), AttrBeanOptionReq("1L")))).await()

        val picker = Robolectric.buildActivity(GoodsAttrSelectActivity::class.java).setup().get()
        Wait.until("the attribute list") { picker.mAttrList.isNotEmpty() }
        assertEquals(listOf("规格"), picker.mAttrList.map { it.attrName })
        assertEquals(listOf("500ml", "1L"), picker.mAttrList[0].options!!.map { it.value })
    }
}
