/*
 * Static data-access helpers for calibration pins. Each method takes a connection owned by the
 * caller, binds its parameters into SQL against the calib and master schemas, and closes its own
 * statements and result sets in a finally block. Single-row lookups map the current row through
 * initBean into a PinBean, while getStatus and search return whole result sets as Data. insert
 * gets its key from the master-schema PinDB before it writes the calib.pins row, so both inserts
 * must run on the same connection and transaction.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.GenericData;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class PinDB extends BaseDB {

    /**
     * Returns one row per call made under the pin, newest start time first. Each row carries the
     * pin's batch details, grading-report fields, cue markup and derived timings. A pin with no
     * calls still yields one row, because every join to the call tables is an outer join.
     */
    public static Data getStatus(Connection conn, Integer pin)
            throws SQLException {

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            StringBuffer sql = new StringBuffer(256);
            // The inner query a collapses the pin's variant blocks into one row: it sums
            // numpresent into numquestions and sets isvalid to 1 only while systimestamp lies
            // between valid_start and valid_end. Oracle date subtraction yields days, so
            // multiplying by 24*60*60 gives seconds; a gap of 0.0025 days becomes 216. The "is
            // null" alternatives in the response-group and language filters keep calls that have
            // no responses or no cue text. count(cr.response) skips nulls, so such a call reports
            // 0 responses.
            sql.append("select  a.pin, a.batch, a.batchkey, a.notes, a.valid_start, ")
                    .append("        a.valid_end, a.telnumset, a.name, a.numquestions, a.isvalid, ")
                    .append("        mc.call, mc.start_time, mc.end_time, mc.status, cvr.dategraded, ")
                    .append("       cvr.vrptexception, ccl.markup, ms.receivedone, ")
                    .append("                                                        ")
                    .append("round(((ms.receivedone - mc.end_time)*24*60*60)) transmit_time, ")
                    .append("                                       round(((cvr.dategraded - mc.end_time)*24*60*60)) score_time, ")
                    .append("                                          count(cr.response) numresponses ")
                    .append("                                                                       ")
                    .append("from    master.calls mc, calib.responses cr, calib.vreports cvr, master.satcalls ms, ")
                    .append("         calib.vrptexceptioncues cvc, calib.cues cc, calib.cuelangs ccl, ")
                    .append("                               ( ")
                    .append("                                                                                                        ")
                    .append("select  cu.pin, cb.batch, cb.batchkey, cb.notes, cb.valid_start, cb.valid_end, cb.telnumset, ")
                    .append(
                            "         (case when systimestamp between cb.valid_start and cb.valid_end then 1 else 0 end) isvalid, ")
                    .append(
                            "          cv.name, sum(cvb.numpresent) numquestions ")
                    .append("from    calib.users cu, calib.batches cb, calib.variants cv, calib.variantblocks cvb ")
                    .append("where   cu.pin = ? ")
                    .append("and     cu.batch = cb.batch ")
                    .append("and     cb.variant = cv.variant ")
                    .append("and     cv.variant = cvb.variant ")
                    .append("group by cu.pin, cb.batch, cb.batchkey, cb.notes, cb.valid_start, cb.valid_end, cb.telnumset, ")
                    .append("        cv.name, case when systimestamp between cb.valid_start and cb.valid_end then 1 else 0 end ")
                    .append("         ) a ")
                    .append("where   a.pin = mc.pin(+) ")
                    .append("and     mc.call = cr.call(+) ")
                    .append("and     (cr.grp is null or cr.grp not in (8,12,800)) ")
                    .append("and     mc.call = cvr.call(+) ")
                    .append("and     cvr.visible(+) = 'Y' ")
                    .append("and     mc.call = ms.call(+) ")
                    .append("and     cvr.vrptexception = cvc.vrptexception(+) ")
                    .append("and     cvc.cue = cc.cue(+) ")
                    .append("and     cc.cue = ccl.cue(+) ")
                    .append("and     (ccl.l1 = 'ENG' or ccl.l1 is null)  ")
                    .append("group by a.pin, a.batch, a.batchkey, a.notes, a.valid_start, a.valid_end, a.telnumset, a.name, ")
                    .append("       a.isvalid, a.numquestions, mc.call, mc.start_time, mc.end_time, mc.status, cvr.dategraded, ")
                    .append("       cvr.vrptexception, ccl.markup, ms.receivedone, ")
                    .append("round(((ms.receivedone - mc.end_time)*24*60*60)), round(((ms.receivedone - mc.end_time)*24*60*60)) ")
                    .append("order by mc.start_time desc");

            stmt = conn.prepareStatement(sql.toString());

            setInteger(stmt, 1, pin);

            rs = stmt.executeQuery();

            // GenericData is built from rs inside the try, so it exists before the finally block
            // closes the result set and the statement.
            return new GenericData(rs);
        } finally {
            close(rs, stmt);
        }
    }

    /**
     * Returns the pin's id and type, or null when calib.pins has no such row. The registration id
     * is not read, because this query does not select it.
     */
    public static PinBean findByPrimaryKey(Connection conn, Integer pin)
            throws SQLException {

        PinBean bean = null;

        PreparedStatement stmt = null;
        ResultSet rs = null;

        StringBuffer sql;

        try {
            sql = new StringBuffer();
            sql.append("SELECT  p.pin, p.type ")
                    .append("FROM calib.pins p ")
                    .append("WHERE p.pin = ?");

            stmt = conn.prepareStatement(sql.toString());
            setInteger(stmt, 1, pin);

            rs = stmt.executeQuery();

            // Only the first match is used; initBean reads the row the cursor is on and does not
            // advance it.
            if (rs.next()) {
                bean = initBean(rs, false);
            }
        } finally {
            close(rs);
            close(stmt);
        }

        return bean;
    }

    /**
     * Finds the pin whose call has master.satcalls.localcall equal to call and stores that value
     * as the registration id. The join through pearson.batches limits matches to users whose batch
     * is listed there. Returns null when nothing matches, and uses only the first row when several
     * do.
     */
    public static PinBean findPltPin(Connection conn, Long call)
            throws SQLException {

        SQLQuery query = new SQLQuery();

        try {
            query.sel.add("p.pin, p.type, s.localcall registrationid");
            query.frm.add("pearson.batches b, calib.users u, calib.pins p, master.calls c, master.satcalls s");
            query.whr.add("b.batch = u.batch");
            query.whr.add("u.pin = c.pin");
            query.whr.add("u.pin = p.pin");
            query.whr.add("c.call = s.call");
            query.whr.add("s.localcall = ?", call);

            ResultSet rs = query.executeStatement(conn);

            if (!rs.next()) {
                return null;
            } else {
                // Passes true because this query aliases localcall as registrationid; the other
                // caller passes false since its query has no such column.
                return initBean(rs, true);
            }
        } finally {
            query.close();
        }
    }

    /**
     * Builds a filtered query in one of two shapes. A type of exactly "grader" searches
     * calib.graders and ignores userset and lithocode. Any other type, including null, searches
     * calib.users joined to pins and batches and filters on type as given. Each where condition is
     * added together with its bound value.
     */
    public static Data search(Connection conn, PagingContext paging,
            SortingContext sorting, Integer pin, String type, Integer billing,
            String name, Integer userset, Long lithocode) throws SQLException {

        SQLQuery query = new SQLQuery(sorting, paging);

        if (type != null && type.equals("grader")) {

            query.sel
                    .add("g.pin, g.person, pl.last_name, pl.first_name, g.valid_start, g.valid_end, g.billing, b.billto");

            query.sel
                    .add("g.gtype, (select count(*) from master.calls where pin = g.pin) call_count");

            // grade_count adds the grader's rows in calib.grades and calib.htrans, so a grader
            // with 3 grades and 2 htrans rows shows 5.
            query
                    .sel
                    .add("((select count(*) from calib.grades where grader = g.pin) + (select count(*) from calib.htrans where grader = g.pin)) grade_count");

            query.frm.add("calib.graders g, master.people pl, master.billings b");

            query.whr.add("g.person = pl.person");
            query.whr.add("g.billing = b.billing");
            query.whr.add("g.pin = ?", pin);
            query.whr.add("g.billing = ?", billing);
            // Name matching is a case-insensitive substring test on "first last": "ann" matches
            // "Joanna Smith", because instr returns a position above 0.
            query.whr.add("instr(lower(pl.first_name||' '||pl.last_name), lower(?)) > 0", name);

        } else {

            query.sel
                    .add("u.pin, u.person, pl.last_name, pl.first_name, b.billing, bl.billto, u.batch, b.notes");

            query.sel
                    .add("b.valid_start, b.valid_end, u.batchindex, p.type");

            query.sel
                    .add("(select count(*) from master.calls where pin = p.pin) call_count");

            query
                    .frm
                    .add("calib.users u, calib.pins p, calib.batches b, master.people pl, master.billings bl");

            query.whr.add("u.pin = p.pin");
            query.whr.add("u.batch = b.batch");
            query.whr.add("b.billing = bl.billing");
            // The outer join keeps users that have no people row; their name columns come back
            // null.
            query.whr.add("u.person = pl.person(+)");
            query.whr.add("p.pin = ?", pin);
            query.whr.add("p.type = ?", type);
            query.whr.add("b.billing = ?", billing);
            query.whr.add(
                    "instr(lower(pl.first_name||' '||pl.last_name), lower(?)) > 0",
                    name);
            // userset limits the pins to members of that set in calib.usersetitems.
            query
                    .whr
                    .add(
                            "p.pin in (select pin from calib.usersetitems where userset = ?)",
                            userset);

            // The call tables are joined only when a lithocode is given, matching calls whose
            // LITHOCODE attribute equals it.
            if (lithocode != null) {
                query.frm.add("master.calls c, master.callattributes ca");
                query.whr.add("p.pin = c.pin");
                query.whr.add("c.call = ca.call");
                query.whr.add("ca.name = 'LITHOCODE'");
                query.whr.add("ca.value = ?", lithocode);
            }
        }

        return query.executeQuery(conn);
    }

    /**
     * Creates a pin of the given type. The key comes first from the master-schema PinDB.insert,
     * then the calib.pins row reuses it, and the returned bean carries both key and type. If the
     * second insert fails, the master row is not removed here; undoing it is left to the caller's
     * connection.
     */
    public static PinBean insert(Connection conn, String type)
            throws SQLException {

        PreparedStatement stmt = null;

        try {
            PinBean bean = new PinBean();
            bean.setPrimaryKey(com.telnoria.common.master.PinDB.insert(conn));
            bean.setType(type);

            stmt = conn.prepareStatement("insert into calib.pins (pin, type) values (?,?)");

            setInteger(stmt, 1, bean.getPrimaryKeyInteger());
            stmt.setString(2, bean.getType());
            stmt.executeUpdate();

            return bean;
        } finally {
            close(stmt);
        }
    }

    /**
     * True when calib.pins has at least one row for this pin, false otherwise.
     */
    public static boolean exists(Connection conn, Integer pin)
            throws SQLException {

        ResultSet rs = null;
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement("SELECT pin from calib.pins where pin = ?");

            setInteger(stmt, 1, pin);

            rs = stmt.executeQuery();

            return rs.next();

        } finally {
            close(rs);
            close(stmt);
        }
    }

    /**
     * Copies the current row of rs into a PinBean without moving the cursor. hasRegistrationId
     * must be true only when the query selected a registrationid column, since reading a column
     * the query lacks throws SQLException.
     */
    private static PinBean initBean(ResultSet rs, boolean hasRegistrationId)
            throws SQLException {

        PinBean bean = new PinBean();

        bean.setPrimaryKey(getInteger(rs, "pin"));
        bean.setType(rs.getString("type"));

        if (hasRegistrationId) {
            bean.setPltRegistrationId(getLong(rs, "registrationid"));
        }

        return bean;

    }

}
