/*
 * Checks exam and lithocode lookups for one customer's tables, and storing a TIN against a
 * lithocode.
 */
package com.telnoria.common.customer.azella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.ResultSet;

import org.junit.Test;

import com.telnoria.common.DBTestCase;

public class AzellaTest extends DBTestCase
{
    @Test
    public void lithocodesOfExamsAndTheirTins() throws Exception
    {
        sql("insert into customer.azella_exams (exam, stage, form, platform) values (1, 2, 'A', 'paper')");
        sql("insert into customer.azella_exams (exam, stage, form, platform) values (2, 2, 'B', null)");
        sql("insert into customer.azella_lithocodes (lithocode, type) values (500, 'student')");
        // Exam 1's platform is paper, so the lithocode is found for paper and not for online.
        sql("insert into customer.azella_examlithos (exam, lithocode, batch, variant, readinglist) values (1, 500, 10, 3, 7)");

        assertEquals("A", Exams.get(conn, 1L).getForm());
        assertEquals(Long.valueOf(10), Lithocodes.get(conn, 500L, "paper").getBatch());
        assertNull(Lithocodes.get(conn, 500L, "online"));

        // The stored row is read back with plain SQL to check the TIN value.
        Lithocodes.insertLithoTin(conn, 500L, 12345678L);
        ResultSet rs = conn.createStatement().executeQuery("select tin from customer.azella_lithotins where lithocode = 500");
        rs.next();
        assertEquals(12345678L, rs.getLong(1));
    }
}
