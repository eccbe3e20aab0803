package com.telnoria.common.calib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collection;

import org.junit.Before;
import org.junit.Test;

import com.telnoria.common.DBTestCase;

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
        Collection<PinBean> created = CalibUserDB.createPinsForBatch(conn, 10, 3, null);
        assertEquals(3, created.size());
        assertEquals(3, CalibUserDB.getCountByBatch(conn, 10));
        assertEquals(3, CalibUserDB.getMaxBatchIndex(conn, 10));
        assertTrue(PinDB.exists(conn, created.iterator().next().getPrimaryKeyInteger()));

        BatchBean school = new BatchBean();
        school.setPrimaryKey(20);
        school.getRepositoryBean().setBatch(10);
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
            CalibUserDB.movePinsToBatch(conn, school, 2);
        }
        catch (java.sql.SQLException expected)
        {
            assertEquals(0, CalibUserDB.getCountByBatch(conn, 20));
            return;
        }
        throw new AssertionError("moved without enough PINs");
    }

    @Test
    public void usersSeeTheirBatches() throws Exception
    {
        BatchBean school = new BatchBean();
        school.setPrimaryKey(20);

        assertEquals(1, UserBatchDB.insert(conn, "ann", school));
        assertTrue(UserBatchDB.isBatchAccessible(conn, "ann", "SCHOOL20"));
        assertFalse(UserBatchDB.isBatchAccessible(conn, "ann", 10));
    }
}
