/*
 * Tests PIN creation and transfer between calibration batches, user access to batches, product and
 * order lookups, and the user batch search. Each test starts with batch 10, keyed REPO0010 and
 * backed by repository 1, and batch 20, keyed SCHOOL20. PINs are created in the repository's batch
 * and then moved to a target batch. A move must take the requested count or none at all.
 */
package com.telnoria.common.calib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Before;
import org.junit.Test;

import com.telnoria.common.DBTestCase;
import com.telnoria.common.database.Data;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

public class BatchTest extends DBTestCase
{
    @Before
    public void batches() throws Exception
    {
        sql("insert into calib.batches (batch, batchkey, variant, reading) values (10, 'REPO0010', 1, 7)");
        sql("insert into calib.batches (batch, batchkey, variant) values (20, 'SCHOOL20', 1)");
        sql("insert into calib.repositories (repository, batch, count, type) values (1, 10, 3, 'tin')");
    }

    @Test
    public void pinsAreCreatedThenMovedFromTheRepository() throws Exception
    {
        // Creates three PINs in batch 10, with null as the last argument. The count and the
        // highest batch index both reach 3, so the indexes run 1 to 3.
        Collection<PinBean> created = CalibUserDB.createPinsForBatch(conn, 10, 3, null);
        assertEquals(3, created.size());
        assertEquals(3, CalibUserDB.getCountByBatch(conn, 10));
        assertEquals(3, CalibUserDB.getMaxBatchIndex(conn, 10));
        assertTrue(PinDB.exists(conn, created.iterator().next().getPrimaryKeyInteger()));
        // With these arguments exactly one PIN is expected: batch index 3, with a completed count
        // of 0.
        Collection<CalibUserBean> page2 = CalibUserDB.findByBatch(conn, 10, true, false, true, 2, Arrays.asList(2));
        assertEquals(1, page2.size());
        assertEquals(Integer.valueOf(3), page2.iterator().next().getBatchIndex());
        assertEquals(Integer.valueOf(0), page2.iterator().next().getCompletedCount());

        BatchBean school = new BatchBean();
        school.setPrimaryKey(20);
        // The target batch is 20, and its repository bean names batch 10 as the place the PINs are
        // taken from.
        school.getRepositoryBean().setBatch(10);
        // Moving 2 of the 3 PINs leaves 1 in batch 10. Batch 20's highest index is then 2, so the
        // moved PINs are numbered for their new batch.
        Collection<PinBean> moved = CalibUserDB.movePinsToBatch(conn, school, 2);

        assertEquals(2, moved.size());
        assertEquals(2, CalibUserDB.getCountByBatch(conn, 20));
        assertEquals(2, CalibUserDB.getMaxBatchIndex(conn, 20));
        assertEquals(1, CalibUserDB.getCountByBatch(conn, 10));
    }

    @Test
    public void tooFewPinsMoveNone() throws Exception
    {
        CalibUserDB.createPinsForBatch(conn, 10, 1, "user");
        BatchBean school = new BatchBean();
        school.setPrimaryKey(20);
        school.getRepositoryBean().setBatch(10);
        try
        {
            // Only one PIN exists but two are asked for. The call must throw SQLException and
            // leave batch 20 empty.
            CalibUserDB.movePinsToBatch(conn, school, 2);
        }
        catch (java.sql.SQLException expected)
        {
            assertEquals(0, CalibUserDB.getCountByBatch(conn, 20));
            return;
        }
        // Reached only when the move did not throw.
        throw new AssertionError("moved without enough PINs");
    }

    @Test
    public void usersSeeTheirBatches() throws Exception
    {
        BatchBean school = new BatchBean();
        school.setPrimaryKey(20);

        // Grants ann batch 20, reporting one row. Access is then found by the key SCHOOL20, while
        // batch 10, passed by number, is not accessible.
        assertEquals(1, UserBatchDB.insert(conn, "ann", school));
        assertTrue(UserBatchDB.isBatchAccessible(conn, "ann", "SCHOOL20"));
        assertFalse(UserBatchDB.isBatchAccessible(conn, "ann", 10));
    }

    @Test
    public void insertedProductFoundByNameAndOrderByBatchKey() throws Exception
    {
        sql("insert into calib.variants (variant, descr) values (1, 'Spoken English')");
        sql("insert into master.billings (billing, billto) values (7, 'Acme Schools')");
        ProductBean product = new ProductBean();
        product.setName("Spoken");
        product.setActive("y");
        product.getVariantBean().setPrimaryKey(1);
        // This product is given no variant, yet findByName must still return it, with a null
        // variant description.
        ProductBean bare = new ProductBean();
        bare.setName("Written");
        ProductDB.insert(conn, product);
        ProductDB.insert(conn, bare);
        OrderBean order = new OrderBean();
        order.getDistributorBean().setPrimaryKey(7);
        order.getProductBean().setPrimaryKey(product.getPrimaryKeyInteger());
        order.getBatchBean().setPrimaryKey(20);
        order.setQuantity(3);

        // The order links billing 7 as distributor, the first product and batch 20, so a lookup by
        // the key SCHOOL20 finds it.
        int key = OrderDB.insert(conn, order);

        assertEquals("Spoken English", ProductDB.findByName(conn, "Spoken").getVariantBean().getDescr());
        assertEquals(null, ProductDB.findByName(conn, "Written").getVariantBean().getDescr());
        OrderBean found = OrderDB.findByBatchKey(conn, "SCHOOL20");
        assertEquals(Integer.valueOf(key), found.getPrimaryKeyInteger());
        assertEquals("Acme Schools", found.getDistributorBean().getBillto());
        // No customer was set on the order, so the customer bean's billto is null.
        assertEquals(null, found.getCustomerBean().getBillto());
    }

    @Test
    public void usersBatchFoundByKeyWithItsVisibilityAndPins() throws Exception
    {
        sql("insert into master.billings (billing, billto) values (7, 'Acme Schools')");
        sql("insert into master.telnumsets (telnumset, descr) values (4, 'Lines')");
        sql("insert into calib.variants (variant, name) values (1, 'Spoken')");
        // Has no where clause, so both batches get billing 7 and telnumset 4.
        sql("update calib.batches set billing = 7, telnumset = 4");
        sql("insert into calib.userbatches (userbatch, username, batch) values (1, 'ann', 20)");
        sql("insert into calib.batchparams (batchparam, batch, bpname, bpvalue) values (1, 20, 'other', 'false')");
        sql("insert into calib.users (pin, batch, batchindex) values (22222222, 20, 1)");
        sql("insert into calib.users (pin, batch, batchindex) values (33333333, 20, 2)");
        // Only PIN 22222222 has a call, so of the two PINs in batch 20, one counts as used.
        sql("insert into master.calls (call, pin, status) values (1, 22222222, 'COMPLETED')");

        Data found = BatchDB.searchUserBatches(conn, new PagingContext(), new SortingContext(), "ann", null, "SCHOOL20", null, null, null, null);

        assertEquals(1, found.getRowCount());
        // Visibility reads y at first. After setScoreVisibility(false) the same search reports n.
        assertEquals("y", found.getString("visible"));
        assertEquals("Spoken", found.getString("testtype"));
        assertEquals(Integer.valueOf(2), found.getInteger("pin_count"));
        assertEquals(Integer.valueOf(1), found.getInteger("used_pin_count"));
        BatchDB.setScoreVisibility(conn, 20, false);
        assertEquals("n", BatchDB.searchUserBatches(conn, new PagingContext(), new SortingContext(), "ann", null, "SCHOOL20", null, null, null, null).getString("visible"));
    }
}
