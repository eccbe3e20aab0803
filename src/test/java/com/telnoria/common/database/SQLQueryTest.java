/*
 * Tests how SQLQuery builds and runs select, from and where parts with sorting and paging. It also
 * checks how ResultImpl and ResultHelper report rows and row limits, and how DBUtil opens
 * connections from a login string or a set data source. languages seeds four rows with populations
 * 10, 7, 8 and 9, so sums and orders can be traced. request builds a minimal servlet request for
 * SortingContext.
 */
package com.telnoria.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.telnoria.common.DBTestCase;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

public class SQLQueryTest extends DBTestCase
{
    private void languages() throws Exception
    {
        // Populations go through Integer.valueOf, so they are bound as Integer values.
        for (String[] l : new String[][] {{"ENG", "English", "10"}, {"FRN", "French", "7"}, {"GER", "German", "8"}, {"SPN", "Spanish", "9"}})
        {
            sql("insert into master.languages (lcode, language, population) values (?, ?, ?)", l[0], l[1], Integer.valueOf(l[2]));
        }
    }

    static HttpServletRequest request(Map<String, String> params)
    {
        // The dynamic proxy answers getParameter from the map and returns null for every other
        // method. Only parameter reads are meant to be served.
        return (HttpServletRequest) Proxy.newProxyInstance(SQLQueryTest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                (proxy, method, args) -> method.getName().equals("getParameter") ? params.get(args[0]) : null);
    }

    @Test
    public void pagedSortedQueryKeepsItsRows() throws Exception
    {
        languages();
        // population > 7 leaves ENG 10, SPN 9 and GER 8, sorted descending. The page that starts
        // at 2 with size 2 is expected to hold SPN and GER.
        PagingContext paging = new PagingContext(2);
        paging.setFirst(2);
        SQLQuery query = new SQLQuery(SortingContext.instance("population", "desc"), paging);
        query.sel.add("lcode, language, population");
        query.frm.add("master.languages");
        query.whr.add("population > ?", 7);
        // The condition is false, so nothing is added and ENG is not excluded.
        query.whr.addIf(false, "lcode = ?", "ENG");

        Data data = query.executeQuery(conn);

        assertEquals(2, data.getRowCount());
        assertEquals(Integer.valueOf(2), paging.getResultSize());
        // Row keys are read here as LCODE and elsewhere as lcode. Both spellings are expected to
        // work.
        assertEquals("SPN", data.getRow(0).get("LCODE"));
        assertEquals(Integer.valueOf(8), data.getRow(1) == null ? null : GenericData.getInteger("population", data.getRow(1)));
    }

    @Test
    public void blankSortOrderKeepsTheColumn() throws Exception
    {
        languages();
        // A blank sort order with column "language" keeps that column over the population default.
        // Sorting by language puts ENG first and SPN last, whereas population ascending would put
        // FRN first.
        SortingContext sorting = new SortingContext(request(Map.of("s_c", "language", "s_o", " ")));
        SQLQuery query = new SQLQuery(sorting, "population", "asc");
        query.sel.add("population, lcode");
        query.frm.add("master.languages");

        Data data = query.executeQuery(conn);

        assertEquals("language", sorting.getColumn());
        assertEquals("ENG", data.getRow(0).get("lcode"));
        assertEquals("SPN", data.getRow(3).get("lcode"));
    }

    @Test
    public void resultTellsWhetherMaxRowsCutIt() throws Exception
    {
        languages();
        try (ResultSet rs = conn.createStatement().executeQuery("select lcode from master.languages"))
        {
            // A limit of 2 on 4 rows cuts the result. A limit of exactly 4 does not, and all 4
            // rows are kept.
            assertTrue(new ResultImpl(rs, 2).isLimitedByMaxRows());
        }
        try (ResultSet rs = conn.createStatement().executeQuery("select lcode from master.languages"))
        {
            ResultImpl all = new ResultImpl(rs, 4);
            assertFalse(all.isLimitedByMaxRows());
            assertEquals(4, all.getRowCount());
        }
        try (ResultSet rs = conn.createStatement().executeQuery("select lcode from master.languages order by 1"))
        {
            // A default paging context reads all four rows and records a result size of 4.
            ResultHelper helper = new ResultHelper(rs, new PagingContext(), null);
            assertEquals("ENG", helper.getRows()[0].get("lcode"));
            assertEquals(Integer.valueOf(4), helper.getPaging().getResultSize());
        }
    }

    @Test
    public void loginStringOpensTheDatabaseItsSettingNames() throws Exception
    {
        languages();
        // Committed so the separate connection that DBUtil opens can see the seeded rows.
        conn.commit();
        // The login string names stage1 after the @, and the database is found through the
        // property telnoria.db.STAGE1.
        System.setProperty("telnoria.db.STAGE1", oraclestandin.OracleStandIn.url(name));
        try (Connection c = DBUtil.openConnection("sa/@stage1"))
        {
            assertFalse(c.getAutoCommit());
            ResultSet rs = c.createStatement().executeQuery("select count(*) from master.languages");
            rs.next();
            assertEquals(4, rs.getInt(1));
        }
        finally
        {
            // Cleared in finally so later tests never see the property.
            System.clearProperty("telnoria.db.STAGE1");
        }
    }

    @Test
    public void connectionsComeFromTheDataSourceAndNameTheDatabase() throws Exception
    {
        // DBUtil keeps the data source it is given. It is reset to null in finally.
        DBUtil.setDataSource(dataSource);
        try (Connection c = DBUtil.getConnection())
        {
            assertFalse(c.getAutoCommit());
            // This database must be reported as QA, named QA-1.
            assertEquals(DBUtil.Database.QA, DBUtil.getDatabase(c));
            assertEquals("QA-1", DBUtil.getDBNameAndInstance(c));
        }
        finally
        {
            DBUtil.setDataSource(null);
        }
    }

    @Test
    public void countReadsAsAnInteger() throws Exception
    {
        languages();
        SQLQuery query = new SQLQuery();
        // The aliases are read back by name. count gives 4 and sum gives 10+7+8+9 = 34, both as
        // Integer.
        query.sel.add("count(*) languages, sum(population) people");
        query.frm.add("master.languages");

        Data data = query.executeQuery(conn);

        assertEquals(Integer.valueOf(4), data.getInteger("languages"));
        assertEquals(Integer.valueOf(34), data.getInteger("people"));
    }

    @Test
    public void paramFiltersByItsValueAndIsLeftOutWhenNull() throws Exception
    {
        languages();
        SQLQuery query = new SQLQuery();
        query.sel.add("lcode");
        query.frm.add("master.languages");
        query.whr.add("lcode = ?", new SQLParam("FRN", SQLParam.Type.STRING));
        // A null-valued SQLParam drops its condition instead of binding null, so only the FRN
        // filter applies and one row remains.
        query.whr.add("language = ?", new SQLParam(null, SQLParam.Type.STRING));

        Data data = query.executeQuery(conn);

        assertEquals(1, data.getRowCount());
        assertEquals("FRN", data.getString("lcode"));
    }
}
