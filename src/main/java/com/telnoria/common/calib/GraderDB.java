/*
 * Reads and writes rows of calib.graders through static methods that each take the caller's JDBC
 * connection, prepare one statement, and close the statement and any result set in a finally
 * block. The single-grader lookup joins person rows as an inner join and billing, variant and
 * transcriber user rows as Oracle (+) outer joins, then maps the first row into a GraderBean
 * through initBean. The list queries return ResultHelper objects, and search wraps its paged query
 * to add a per-grader to-do count. Inserting first allocates a PIN through PinDB, which becomes
 * the grader's key.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This is the Data Access Object for the GRADERS table.
 */
public final class GraderDB extends BaseDB {
    //
    // Class fields
    //

    private static Logger logger = Logger.getLogger(GraderDB.class);

    //
    // Public methods
    //

    /**
     * Find unique grader by primary key.
     */
    public static GraderBean findByPrimaryKey(Connection con, Integer pin)
        throws SQLException {
        GraderBean bean = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;

        try {
            // The inner person join means a grader without a matching person row is not found. The
            // outer joins give null billing, variant and user columns when there is no match. The
            // aliases are the names initBean reads.
            String sql = "SELECT g.*, p.first_name person_firstname, p.last_name person_lastname, " +
                         "b.billto billing_billto, v.descr variant_descr, " +
                         "u.userpk, u.username " +
                         "FROM calib.graders g, master.people p, master.billings b, calib.variants v, " +
                         "transcriber.users u " +
                         "WHERE g.pin = ? " +
                         "AND g.person = p.person " +
                         "and g.billing = b.billing(+) " +
                         "and g.variant = v.variant(+) " +
                         "and g.pin = u.grader(+)";
            stmt = con.prepareStatement(sql);
            setInteger(stmt, 1, pin);

            rs = stmt.executeQuery();
            // Only the first row is mapped; with no match the method returns null.
            if (rs.next()) {
                bean = initBean(rs);
            }
        }
        finally {
            close(rs);
            close(stmt);
        }

        return bean;
    }

    /**
     * Determine online time for a grader either from master.CALLS if the
     * useCalls argument is true, or from master.WEBCALLS otherwise.  Optionally
     * filter calls by start date or end date or both if the <code>from</code>
     * and/or <code>to</code> dates are supplied.
     */
    public static Long findOnlineTime(Connection con, boolean useCalls, Integer pin,
                                      Timestamp from, Timestamp to)
        throws SQLException {
        Long time = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;

        try {
            Vector<Object> params = new Vector<>();
            // With date columns, subtraction gives days, so the summed difference times 24*60*60
            // is seconds, rounded to a whole number: one 90-minute call is 0.0625 days, giving
            // 5400. The table name comes from the boolean, never from caller text. nvl turns an
            // empty sum into 0, and an aggregate without GROUP BY always returns one row, so a
            // grader with no calls gets 0 rather than null.
            String sql = "SELECT round(nvl(sum(end_time - start_time), 0)*24*60*60) time " +
                         "FROM master."+(useCalls ? "calls" : "webcalls")+" " +
                         "where pin = ? ";
            params.add(pin);

            if (from!=null) {
                // trunc drops the time of day, so the bound starts at midnight of the from day: a
                // from of 15:00 still includes a call started at 09:00 that day.
                sql += "and start_time >= trunc(?) ";
                params.add(from);
            }
            if (to!=null) {
                // Adding one day to the truncated value puts the exclusive bound at the next
                // midnight, so a to of 10:00 still counts a call ending at 23:30 that day.
                sql += "and end_time < trunc(?) + 1 ";
                params.add(to);
            }

            stmt = con.prepareStatement(sql);
            populateStatement(stmt, params);
            rs = stmt.executeQuery();
            if (rs.next()) {
                time = getLong(rs, "time");
            }
        }
        finally {
            close(rs);
            close(stmt);
        }

        return time;
    }

    /**
     * Get a result helper containing all grader records associated to the given
     * person.
     */
    public static ResultHelper findByPerson(Connection con,
                                            PagingContext paging,
                                            SortingContext sorting,
                                            Integer person)
        throws SQLException {
        ResultSet rs = null;
        PreparedStatement stmt = null;

        try {
            // Only the users table is joined, and as an outer join, so every grader of the person
            // comes back, even one without a transcriber user.
            String sql = "SELECT * " +
                         "FROM calib.graders g, transcriber.users u " +
                         "WHERE g.person = ? " +
                         "AND g.pin = u.grader(+) " +
                         buildSortingClause(sorting);
            stmt =
                    con.prepareStatement(buildPagingStatement(paging, sql));
            setInteger(stmt, 1, person);
            rs = stmt.executeQuery();
            // The finally block closes the result set and statement right after the ResultHelper
            // is built, so the helper must take what it needs from the rows during construction.
            return new ResultHelper(rs, null, null);
        }
        finally {
            close(rs);
            close(stmt);
        }
    }

    /**
     * Obtain result helper containing all matching Grader records.  If an
     * argument is null or empty it is ignored for the search purposes.
     */
    public static ResultHelper search(Connection con, PagingContext paging, SortingContext sorting,
                                      Integer pin, String name, Boolean valid, String username)
        throws SQLException {
        ResultSet rs = null;
        PreparedStatement stmt = null;

        try {
            Vector params = new Vector();
            String sql = "SELECT g.*, p.first_name person_firstname, p.last_name person_lastname, " +
                         "       b.billto billing_billto, v.descr variant_descr, u.username " +
                         "FROM   calib.graders g, master.people p, master.billings b, calib.variants v, transcriber.users u " +
                         "WHERE  g.person = p.person " +
                         "AND    g.billing = b.billing(+) " +
                         "AND    g.variant = v.variant(+) " +
                         "AND    g.pin = u.grader(+) ";

            if (!empty(pin)) {
                // The PIN is matched as a text prefix: 12 becomes '12%' and matches 12, 120 and
                // 1234.
                sql += "and g.pin like ? ";
                params.add(pin.toString()+"%");
            }
            if (!empty(name)) {
                // This is a case-insensitive substring match on first and last name joined by one
                // space, so 'ann sm' finds Ann Smith.
                sql += "and lower(p.first_name||' '||p.last_name) like lower(?)";
                params.add("%"+name+"%");
            }
            if (!empty(valid)) {
                // The window is inclusive at both ends and is checked against the database clock.
                if (valid.booleanValue() == true) {
                    // Grader is currently valid.
                    sql += "and g.valid_start <= sysdate and g.valid_end >= sysdate ";
                }
                else {
                    // Grader is currently NOT valid.
                    sql += "and (g.valid_start > sysdate or g.valid_end < sysdate) ";
                }
            }
            if (!empty(username)) {
                // Because users is outer-joined, any username filter drops graders that have no
                // user row, since their null username never matches.
                sql += "and lower(u.username) like lower(?)";
                params.add("%"+username+"%");
            }

            // The filtered, sorted and paged query becomes the inline view alldata. numtodos
            // counts, for each of its rows, the grader's graderstreams entries whose togradeitems
            // row has numneeded above zero or whose rpt is 1.
            sql = "SELECT alldata.*, (" +
                  "          select count(*)" +
                  "          from   calib.graderstreams gs, calib.togradeitems tg" +
                  "          where  gs.grader = alldata.pin" +
                  "          and    tg.tgnum = gs.tgnum" +
                  "          and    (tg.numneeded > 0 or gs.rpt = 1)" +
                  "        ) numtodos " +
                  "FROM   (" + buildPagingStatement(paging, sql + buildSortingClause(sorting)) + ") alldata ";
            stmt = con.prepareStatement(sql);
            // Bind values follow the order the filters were appended: pin, name, then username.
            // The validity filter adds none.
            populateStatement(stmt, params);

            rs = stmt.executeQuery();
            return new ResultHelper(rs, paging, sorting);
        }
        finally {
            close(rs);
            close(stmt);
        }
    }

    /**
     * Insert a grader.  The generated PIN key is set onto the GRADER bean
     * object, and is also returned.
     */
    public static Integer insert(Connection con, GraderBean bean)
        throws SQLException {
        PreparedStatement stmt = null;

        try {
            // Need to first allocate a pin
            PinBean pinBean = PinDB.insert(con, "grader");
            // The key is set on the caller's bean before the insert, so the bean carries the new
            // PIN even if the insert below throws.
            bean.setPrimaryKey(pinBean.getPrimaryKeyInteger());
            logger.info("Created new PIN "+pinBean.getPrimaryKey());

            // Insert the Grader using the fetched PIN
            String sql = "INSERT INTO calib.graders(pin, person, valid_start, valid_end, billing, variant, gtype) values(?, ?, ?, ?, ?, ?, ?)";
            stmt = con.prepareStatement(sql);
            setInteger(stmt, 1, bean.getPrimaryKeyInteger());
            setInteger(stmt, 2, bean.getPersonBean().getPrimaryKeyInteger());
            // getValidStart and getValidEnd must not be null, since getTime is called on them.
            stmt.setDate(3, new Date(bean.getValidStart().getTime()));
            stmt.setDate(4, new Date(bean.getValidEnd().getTime()));
            setInteger(stmt, 5, bean.getBillingBean().getPrimaryKeyInteger());
            setInteger(stmt, 6, bean.getVariantBean().getPrimaryKeyInteger());
            stmt.setString(7, bean.getGtype());
            stmt.execute();

            return bean.getPrimaryKeyInteger();
        }
        finally {
            close(stmt);
        }
    }

    /**
     * Update a grader.  Cannot update the PIN.
     */
    public static int update(Connection con, GraderBean bean)
        throws SQLException {
        PreparedStatement stmt = null;

        try {
            // Every column except pin is overwritten from the bean, so the bean must carry all
            // current values, not only the changed ones.
            String sql = "update calib.graders set person = ?, valid_start = ?, valid_end = ?, " +
                         "billing = ?, variant = ?, gtype = ? WHERE pin = ?";
            stmt = con.prepareStatement(sql);
            setInteger(stmt, 1, bean.getPersonBean().getPrimaryKeyInteger());
            stmt.setDate(2, new Date(bean.getValidStart().getTime()));
            stmt.setDate(3, new Date(bean.getValidEnd().getTime()));
            setInteger(stmt, 4, bean.getBillingBean().getPrimaryKeyInteger());
            setInteger(stmt, 5, bean.getVariantBean().getPrimaryKeyInteger());
            stmt.setString(6, bean.getGtype());
            setInteger(stmt, 7, bean.getPrimaryKeyInteger());

            // Returns the number of rows changed, which is 0 when no grader has that PIN.
            return stmt.executeUpdate();
        }
        finally {
            close(stmt);
        }
    }

    //
    // Private methods
    //

    /**
     * Create GRADER bean from the result set.
     */
    private static GraderBean initBean(ResultSet rs)
        throws SQLException {
        // Expects the columns and aliases of findByPrimaryKey's query, including userpk, which
        // search does not select. The person, billing, variant and transcriber beans are filled
        // through their getters, so GraderBean must already hold them.
        GraderBean bean = new GraderBean();

        bean.setPrimaryKey(getInteger(rs, "pin"));
        bean.setValidStart(rs.getTimestamp("valid_start"));
        bean.setValidEnd(rs.getTimestamp("valid_end"));
        bean.setGtype(rs.getString("gtype"));

        bean.getPersonBean().setPrimaryKey(getInteger(rs, "person"));
        bean.getPersonBean().setFirstName(rs.getString("person_firstname"));
        bean.getPersonBean().setLastName(rs.getString("person_lastname"));

        bean.getBillingBean().setPrimaryKey(getInteger(rs, "billing"));
        bean.getBillingBean().setBillto(rs.getString("billing_billto"));
        
        bean.getVariantBean().setPrimaryKey(getInteger(rs, "variant"));
        bean.getVariantBean().setDescr(rs.getString("variant_descr"));
        
        bean.getTranscriberBean().setPrimaryKey(getInteger(rs, "userpk"));
        bean.getTranscriberBean().setUsername(rs.getString("username"));
        
        return bean;
    }

}
