/*
 * Reads grading report data for one call and returns it as Data objects rather than beans.
 * getScaledGradingReport builds its query with the SQLQuery helper and nests per-parameter rows
 * under each software revision. The two vreport methods run fixed SQL and wrap the rows in
 * GenericData. All three bind the call number as their only parameter and write nothing.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.GenericData;
import com.telnoria.common.database.SQLQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class GradingReportDB
        extends BaseDB
{

    /**
     * Get GradingReports  associated with the given CALL.
     * single row for each software revision, newest revision first
     *
     * @return the GradingReports.
     */
    public static Data getScaledGradingReport(Connection con, Integer call) throws SQLException
    {
        SQLQuery query = new SQLQuery();
        query.sel.add("x.call, x.swrevision");
        // A CURSOR expression returns, inside each outer row, that revision's scgreports rows
        // ordered by grptparam. Each row carries the counts of grptraschs and grptlins rows that
        // share its grptparam, and the cursor correlates on x.call and x.swrevision.
        query.sel.add("cursor " + "(select s.greport report_item, s.grptparam report_param, s.value, s.cimin, s.cimax, " +
                "(select count(*) from calib.grptraschs where grptparam = s.grptparam) num_grptraschs," +
                "           (select count(*) from calib.grptlins where grptparam = s.grptparam) num_grptlins" +
                "                from calib.scgreports s" +
                "                                                                         where s.call = x.call" +
                "                                                                           and s.swrevision = x.swrevision" +
                "                                                                 order by s.grptparam" +
                "                                                                            ) params_csr");

        SQLQuery query1 = new SQLQuery();
        // Grouping the call's scgreports rows by revision gives one row per revision for the
        // inline view x: rows at revisions 2, 2 and 5 give two rows. The count is not selected by
        // the outer query.
        query1.sel.add("s.call, s.swrevision, count(*)");
        query1.frm.add("calib.scgreports s");
        query1.whr.add("s.call = ?", call);
        query1.grp.add("s.call, s.swrevision");

        query.frm.add(query1, "x");
        // In that example, revision 5 comes before revision 2.
        query.ord.add("x.swrevision desc");

        return query.executeQuery(con);
    }

    public static Data getVreportItemsByCall(Connection con, Integer call) throws SQLException
    {
        ResultSet rs = null;
        PreparedStatement stmt = null;

        try
        {
            // A scoredescrs row applies when the report's revision lies in its inclusive range
            // from swrevision to maxrevision, and a null maxrevision has no upper limit. For
            // example, swrevision 3 with maxrevision 5 matches reports at revisions 3, 4 and 5.
            // Only visible reports and cue rows that are English or have no language are used.
            String sql =
                    "select  vr.vreport, vr.swrevision, vr.vrptexception," +
                            "                             vri.vreportitem, vri.seq, vri.grptparampk, vri.value, cl.markup commonname" +
                            "                         from    master.calls c, calib.vreports vr, calib.vreportitems vri, calib.scoredescrs sd," +
                            "           calib.cuelangs cl" +
                            "                                                                                  WHERE   c.call = ?" +
                            "                                                                                 and     c.call = vr.call" +
                            "                                                                           and     vr.vreport = vri.vreport" +
                            "                                                                   and     vri.grptparampk = sd.grptparampk" +
                            "                                                           and     vr.swrevision >= sd.swrevision" +
                            "                                                             and     (sd.maxrevision is null or sd.maxrevision >= vr.swrevision)" +
                            "                                and     vr.visible = 'Y'" +
                            "                                                                           and     sd.commonnamecue = cl.cue" +
                            "                                                                  and     (cl.l1 = 'ENG' or cl.l1 is null)" +
                            "                                                           order by vri.seq";

            stmt =
                    con.prepareStatement(sql);
            setInteger(stmt, 1, call);
            rs = stmt.executeQuery();
            // GenericData is built before the finally block closes the result set and statement,
            // so it must read the rows it needs during construction.
            return new GenericData(rs);
        } finally
        {
            close(rs);
            close(stmt);
        }
    }

    public static Data getVreportByCall(Connection con, Integer call) throws SQLException
    {
        ResultSet rs = null;
        PreparedStatement stmt = null;

        try
        {
            // The inner join to master.calls means a call with no master.calls row yields no
            // reports, even when vreports rows exist.
            String sql =
                    "select  vr.*" +
                            "                                                                     from    master.calls c, calib.vreports vr" +
                            "                                                          WHERE   c.call = ?" +
                            "                                                                                 and     c.call = vr.call" +
                            "                                                                           and     vr.visible = 'Y' ";

            stmt =
                    con.prepareStatement(sql);
            setInteger(stmt, 1, call);
            rs = stmt.executeQuery();
            return new GenericData(rs);
        } finally
        {
            close(rs);
            close(stmt);
        }
    }
}
