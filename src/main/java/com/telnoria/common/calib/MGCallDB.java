/*
 * Builds and runs a paged, sortable search over machine grading calls, joining each to its master
 * call, environment and telserver, with an optional satellite receipt and delivery site. The
 * static search method fills the select, from and where lists of one SQLQuery and hands execution
 * to it, so callers get back the Data that SQLQuery produces. The (+) marks are Oracle outer
 * joins, so a call with no satcalls or site row still appears, with those columns null.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

public class MGCallDB extends BaseDB {

    // searches machine grading calls; null filter values are left out of the query
    public static Data search(Connection conn, PagingContext paging,
        SortingContext sorting, Integer mgCall, Integer call,
        Timestamp startFrom, Timestamp startTo, Integer telServer, Integer site)
    throws SQLException
    {
        SQLQuery query = new SQLQuery(sorting, paging, "mg.starttime", "desc");

        query.sel.add("mgcall, mgrun, mg.call, t.telserver, t.hostname, insertions, starttime, endtime");
        // Subtracting two Oracle dates gives days, so multiplying by 24*60*60 gives seconds: a gap
        // of 0.0005 days becomes 43.2 and rounds to 43.
        query.sel.add("round(((mg.endtime-mg.starttime)*24*60*60)) grade_time");
        query.sel.add("round(((s.receivedone-c.end_time)*24*60*60)) transmit_time");
        query.sel.add("round(((mg.endtime-c.end_time)*24*60*60)) score_time");
        query.sel.add("ds.site, ds.name site_name");

        query.frm.add("calib.mgcalls mg, master.calls c, master.satcalls s, master.environments e, master.telservers t");
        query.frm.add("delivery.sitetelservers dst, delivery.sites ds");

        query.whr.add("c.call = mg.call");
        query.whr.add("c.call = s.call(+)");
        // Keeps only the finished mg row with the smallest mgcall for each call, so an mgCall
        // filter naming a later run matches nothing.
        query.whr.add("mg.mgcall = (select min(mgcall) from calib.mgcalls where call = c.call and endtime is not null)");
        query.whr.add("c.environment = e.environment");
        query.whr.add("e.telserver = t.telserver");
        query.whr.add("t.telserver = dst.telserver(+)");
        query.whr.add("dst.site = ds.site(+)");

        query.whr.add("mg.mgcall = ?", mgCall);
        query.whr.add("mg.call = ?", call);
        query.whr.add("mg.starttime >= ?", startFrom);
        query.whr.add("mg.starttime <= ?", startTo);
        query.whr.add("t.telserver = ?", telServer);
        // Filtering on site drops telservers with no site row, because the outer-joined ds.site is
        // null for them.
        query.whr.add("ds.site = ?", site);

        return query.executeQuery(conn);
    }

}
