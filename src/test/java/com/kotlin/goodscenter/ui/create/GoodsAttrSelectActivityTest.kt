package com.kotlin.goodscenter.ui.create

import com.kotlin.base.common.BaseApplication
import com.kotlin.clientcenter.StandInSession.await
import com.kotlin.goodscenter.data.protocol.AttrBeanOptionReq
import com.kotlin.goodscenter.data.protocol.AttrBeanReq
import com.kotlin.goodscenter.data.respository.AttrRepository
import com.kotlin.goodscenter.service.impl.AttrServiceImpl
import com.kotlin.goodscenter.ui.create.attrs.GoodsAttrSelectActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.StandInRule
import testing.Wait

/** J13's attribute picker: it lists the store's attributes with their options, as the server keeps them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class GoodsAttrSelectActivityTest {

    @get:Rule val standIn = StandInRule()

    @Test
    fun listsTheStoresAttributes() {
        AttrServiceImpl().apply { repository = AttrRepository() }
            .save(AttrBeanReq("规格", listOf(AttrBeanOptionReq("500ml"), AttrBeanOptionReq("1L")))).await()

        val picker = standIn.open(GoodsAttrSelectActivity::class.java)
        Wait.until("the attribute list") { picker.mAttrList.isNotEmpty() }
        assertEquals(listOf("规格"), picker.mAttrList.map { it.attrName })
        assertEquals(listOf("500ml", "1L"), picker.mAttrList[0].options!!.map { it.value })
    }
}
