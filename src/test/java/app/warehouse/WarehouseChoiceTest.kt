/*
 * Tests, against the app database under Robolectric, that ClientWarehouseManager keeps one
 * warehouse per client, with a rebind overwriting the old value. It also checks that
 * SupplierWarehouseStore keeps supplier choices apart from client ones.
 */
package app.warehouse

import app.warehouse2.SupplierWarehouseStore
import com.kotlin.base.common.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class WarehouseChoiceTest {

    @Test
    fun lastWarehousePerClientAndSupplierIsStoredAndReadBack() {
        // Before any bind, a client has no warehouse.
        assertNull(ClientWarehouseManager.getWarehouseId("c1"))
        ClientWarehouseManager.bindWarehouse("c1", "w1")
        ClientWarehouseManager.bindWarehouse("c2", "w2")
        ClientWarehouseManager.bindWarehouse("c1", "w3") // updates, no second row
        assertEquals("w3", ClientWarehouseManager.getWarehouseId("c1"))
        assertEquals("w2", ClientWarehouseManager.getWarehouseId("c2"))
        // A count of 2 after three binds shows the rebind of c1 updated its row.
        assertEquals(2L, BaseApplication.instance.daoSession.clientWarehouseMapDao.count())

        SupplierWarehouseStore.saveWarehouse("s1", "w9")
        assertEquals("w9", SupplierWarehouseStore.findWarehouseId("s1"))
        // c1 exists only as a client, so the supplier lookup must not find it.
        assertNull(SupplierWarehouseStore.findWarehouseId("c1"))
    }
}
