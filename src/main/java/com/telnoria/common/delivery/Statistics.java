package com.telnoria.common.delivery;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.SQLQuery;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Statistic utilities for deployment
 */
public class Statistics extends BaseDB {
    private static final Logger logger = Logger.getLogger(Statistics.class);

    /**
     * Forces the start date to be no more than one year ago.
     * If the start date is null it is set to one week ago.
     */
    public static Timestamp constrainStartDate(Timestamp start) {
        // The fallbacks keep the current time of day; nothing is truncated to midnight.
        Calendar cal = Calendar.getInstance();
        
        // If date is null default to one week
        if (start == null) {
            // Calendar is lenient by default, so going below day 1 rolls back into the previous
            // month. On March 3 this gives February 24, or February 25 in a leap year.
            cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 7);
            logger.debug("Date is null. New date: " + cal.getTime());
            return new Timestamp(cal.getTimeInMillis());
        }

        // If date is too old force it to be one year
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
        // A start exactly one year ago is kept; only earlier ones are raised.
        if (start.before(cal.getTime())) {
            logger.warn("Start is older than one year...forcing to one year max. New date: " + cal.getTime());
            // This changes the caller's Timestamp in place as well as returning it, so a value
            // passed in is altered.
            start.setTime(cal.getTimeInMillis());
        }
        
        return start;
    }
    
    /**
     * Returns all the tests and the number of calls made to them
     * between the start and end dates. The start defaults to one week ago.
     */
    public static Data getRecentTestUsage(Connection conn, Timestamp start, Timestamp to) throws SQLException {
        // Limits the start date to at most one year ago
        start       = constrainStartDate(start);
        // Force the to date if it appears to be invalid
        if (start != null) {
            // When start falls after to, to is discarded rather than swapped.
            if(to != null && start.after(to))
                to = null;
        }
        
        SQLQuery q = new SQLQuery();
        // Counts distinct calls per variant, reached through the call's pin, the user's batch and
        // the batch's variant.
        q.sel.add("v.variant, v.name, count(distinct c.call) calls");
        q.frm.add("master.calls c, calib.users u, calib.batches b, calib.variants v");

        q.whr.add("c.start_time >= ?", start);
        q.whr.add("c.start_time <= ?", to);

        q.whr.add("c.pin = u.pin");
        q.whr.add("u.batch = b.batch");
        q.whr.add("b.variant = v.variant");

        q.grp.add("v.variant, v.name");
        q.ord.add("calls desc, v.variant");

        return q.executeQuery(conn);
    }

    /**
     * Returns per day the call status counts and whether the report
     * raised an exception, between the start and end dates. The start
     * defaults to one week ago.
     */
    public static Data getRecentCallStatus(Connection conn, Timestamp start, Timestamp to) throws SQLException {
        // Limits the start date to at most one year ago
        start       = constrainStartDate(start);
        // Force the to date if it appears to be invalid
        if (start != null) {
            if(to != null && start.after(to))
                to = null;
        }
        
        SQLQuery q = new SQLQuery();
        q.sel.add("trunc(c.start_time) day, count(distinct c.call) calls");
        // A call with a null status falls into none of these four sums, because not in yields
        // unknown for null.
        q.sel.add("sum(CASE WHEN c.status = 'COMPLETED' THEN 1 ELSE 0 END) completedcalls");
        q.sel.add("sum(CASE WHEN c.status = 'Late hangup' THEN 1 ELSE 0 END) lhcalls");
        q.sel.add("sum(CASE WHEN c.status = 'User hung up' THEN 1 ELSE 0 END) uhcalls");
        q.sel.add("sum(CASE WHEN c.status not in ('COMPLETED', 'Late hangup', 'User hung up') THEN 1 ELSE 0 END) othercalls");
        q.sel.add("sum(CASE WHEN v.vrptexception = 1 THEN 1 ELSE 0 END) status1");
        q.sel.add("sum(CASE WHEN v.vrptexception = 2 THEN 1 ELSE 0 END) status2");
        q.frm.add("master.calls c, calib.vreports v");

        // The outer join keeps calls with no vreport row; their vrptexception is null, so they add
        // to neither status1 nor status2.
        q.whr.add("c.call = v.call(+)");
        q.whr.add("c.start_time >= ?", start);
        q.whr.add("c.start_time <= ?", to);

        q.grp.add("trunc(c.start_time)");
        q.ord.add("day");

        return q.executeQuery(conn);
    }

    /**
     * Returns access points and the number of calls to them
     * between the start and end dates.
     */
    public static Data getRecentTestAccess(Connection conn, Timestamp start, Timestamp to) throws SQLException {
        // Limits the start date to at most one year ago
        start       = constrainStartDate(start);
        // Force the to date if it appears to be invalid
        if (start != null) {
            if(to != null && start.after(to))
                to = null;
        }

        SQLQuery q = new SQLQuery();

        // Uses the dialled number when present. Otherwise two known environment notes map to short
        // labels, and other notes pass through unchanged.
        q.sel.add("case when c.dnis is not null then c.dnis else decode(e.notes, 'IDT2 8 bit ulaw', 'idt', 'cdt 3.0', 'cdt', e.notes) end deliverypoint, count(c.call) calls");
        q.frm.add("master.calls c, master.environments e");

        q.whr.add("c.environment = e.environment");
        q.whr.add("c.start_time >= ?", start);
        q.whr.add("c.start_time <= ?", to);

        // The select expression is repeated because Oracle cannot group by a select-list alias.
        q.grp.add("case when c.dnis is not null then c.dnis else decode(e.notes, 'IDT2 8 bit ulaw', 'idt', 'cdt 3.0', 'cdt', e.notes) end");

        SQLQuery phones = new SQLQuery();

        // Builds a full number by joining the international code, city code and stdfmt, so it can
        // match deliverypoint text exactly.
        phones.sel.add("i.intlcode||''||i.citycode||''||t.stdfmt phone, t.description");
        phones.frm.add("master.telnums t, master.idds i");

        phones.whr.add("t.idd = i.idd");

        SQLQuery accessPoints = new SQLQuery();

        // Matched numbers get their description prefixed, such as "Office: " followed by the
        // number. Unmatched points are kept by the outer join and shown as they are.
        accessPoints.sel.add("case when a.deliverypoint = b.phone then b.description||': '||a.deliverypoint else a.deliverypoint end accesspoint, calls");
        accessPoints.frm.add(q, "a");
        accessPoints.frm.add(phones, "b");

        accessPoints.whr.add("a.deliverypoint = b.phone(+)");

        accessPoints.ord.add("calls desc");

        return accessPoints.executeQuery(conn);
    }

    /**
     * Returns the variants and their average, maximum and minimum scoring
     * time of completed calls between the start and end dates.
     */
    public static Data getRecentAverageScoreTime(Connection conn, Timestamp start, Timestamp to, List<Integer> variants) throws SQLException {
        // Limits the start date to at most one year ago
        start       = constrainStartDate(start);
        // Force the to date if it appears to be invalid
        if (start != null) {
            if(to != null && start.after(to))
                to = null;
        }
        
        String variantConstraint = null;
        if (!empty(variants)) {
          variantConstraint = "";
          for (Integer variant : variants) {
            if (! "".equals(variantConstraint))
              variantConstraint += ",";
            variantConstraint += "?";
          }
        }

        SQLQuery q = new SQLQuery();
        // The time difference is taken in days and scaled by 24*60*60 = 86400 to give seconds. For
        // example, 0.0005 days becomes 43.2, which rounds to 43.
        q.sel.add("v.variant, v.name, round((avg(m.endtime - m.starttime)*24*60*60)) avgscoretime");
        q.sel.add("round((max(m.endtime - m.starttime)*24*60*60)) maxscoretime");
        q.sel.add("round((min(m.endtime - m.starttime)*24*60*60)) minscoretime");
        q.frm.add("master.calls c, calib.users u, calib.batches b, calib.variants v, calib.mgcalls m");

        q.whr.add("c.start_time >= ?", start);
        q.whr.add("c.start_time <= ?", to);
        if (variantConstraint != null)
            q.whr.add("c.variant in (" + variantConstraint + ")", variants.toArray());
        q.whr.add("c.pin = u.pin");
        q.whr.add("u.batch = b.batch");
        q.whr.add("b.variant = v.variant");
        q.whr.add("c.call = m.call");
        q.whr.add("c.status = 'COMPLETED'");

        q.grp.add("v.variant, v.name");
        q.ord.add("avgscoretime desc");

        return q.executeQuery(conn);
    }
}
