/*
 * Reads and writes person records in master.people, with the optional distributor billing reached
 * through outer joins on master.distributors and master.billings. The finder methods either build
 * a PersonBean through initBean or return a ResultHelper of raw rows, and findByPrimaryKey can
 * also pull in roles, personal info items and batches from RoleDB, PersonInfoDB and BatchDB.
 * insert and update keep the username, its roles, its batch links, the info items and the
 * distributor link in step with the people row, calling UsernameDB, UserBatchDB, PersonInfoDB and
 * BillingDB in a fixed order around the main statement. Every method works on the caller's
 * connection and closes only the statements and result sets it opened itself.
 */
package com.telnoria.common.master;

import com.telnoria.common.calib.BatchBean;
import com.telnoria.common.calib.BatchDB;
import com.telnoria.common.calib.UserBatchDB;
import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.SortedMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Data base utility object for accessing person related information.
 *
 */
public final class PersonDB extends BaseDB {
    /**
     * Shared by insert and update to log each username, role, batch, info and distributor change
     * they make.
     */
    private static Logger logger = Logger.getLogger(PersonDB.class);

    /**
     * Loads one person by key and, per flag, fills in roles, personal info items and batches, each
     * from its own query on the same connection while the person's result set is still open;
     * returns null when the key is null or no row matches.
     */
    public static PersonBean findByPrimaryKey(final Connection conn,
                                               final Integer person,
                                               boolean includeRoles,
                                               boolean includePersonInfos,
                                               boolean includeBatches) throws SQLException {
        ResultSet rs = null;
        PersonBean bean = null;
        if (person == null) return null;
        PreparedStatement ps=null;
        try {
            // The (+) marks make both joins outer joins, so a person with no distributor row still
            // comes back, with billing and billto null.
            String selectQuery =
                "SELECT   p.*, b.billing, b.billto " +
                "FROM     master.people p, master.distributors d, master.billings b " +
                "WHERE    p.person = ? " +
                "and      p.person = d.person(+) " +
                "and      d.billing = b.billing(+) ";
            ps = conn.prepareStatement(selectQuery);
            setInteger(ps, 1, person);
            rs = ps.executeQuery();
            if (rs.next()) {
                bean = initBean(rs);
                if (includeRoles == true) {
                    ResultHelper roles = RoleDB.findByPerson(conn, person);
                    // Each role row is read by its rolename column; RoleDB.findByPerson joins on
                    // the person's username, so a person without one gets no roles.
                    for (int x = 0;x < roles.getData().getRows().length; x++) {
                        bean.addRole((String)roles.getData().getRows()[x].get("rolename"));
                    }
                }
                if (includePersonInfos == true) {
                    ResultHelper personInfos = PersonInfoDB.findByPerson(conn, person);
                    for (int y = 0;y < personInfos.getData().getRows().length; y++) {
                        SortedMap sm = personInfos.getData().getRows()[y];
                        PersonInfoBean pb = new PersonInfoBean();
                        pb.setPrimaryKey(sm.get("personinfo"));
                        // The person column arrives as a BigDecimal; intValueExact throws
                        // ArithmeticException if it has a fraction or falls outside the int range.
                        pb.setPerson(((BigDecimal)sm.get("person")).intValueExact());
                        pb.setName((String)sm.get("name"));
                        pb.setValue((String)sm.get("value"));
                        bean.addPersonInfoBean(pb);
                    }
                }
                if (includeBatches == true) {
                    // Batches are looked up by username only, so a person with a null or empty
                    // username gets no batches even when includeBatches is true.
                    if (!empty(bean.getUsername())) {
                        // Every search criterion is null except the person's username.
                        Data batches = BatchDB.search(conn, null, null, null, null, null, null, null, null, null, null, null, null, bean.getUsername(), null);
                        while (batches.next()) {
                            BatchBean batch = new BatchBean();
                            batch.setPrimaryKey(batches.getInteger("batch"));
                            batch.setNotes(batches.getString("notes"));
                            bean.addBatchBean(batch);
                        }
                    }
                }
            }
        } finally {
            close(rs);
            close(ps);
        }
        return (bean);
    }

    /**
     * Exact, case-sensitive match on both names; returns null if either name is null or nothing
     * matches, and when several people share the names only the first row the database returns is
     * used.
     */
    public static PersonBean findByFirstAndLastName(final Connection conn, final String firstName, final String lastName) throws SQLException {
        ResultSet rs = null;
        PersonBean bean = null;
        if (firstName == null || lastName == null) return null;
        PreparedStatement ps = null;
        try {
            String selectQuery =
                "SELECT   p.*, b.billing, b.billto " +
                "FROM     master.people p, master.distributors d, master.billings b " +
                "WHERE    p.first_name = ? "+
                "and      p.last_name = ? "+
                "and      p.person = d.person(+) " +
                "and      d.billing = b.billing(+) ";
            ps = conn.prepareStatement(selectQuery);
            ps.setString(1, firstName);
            ps.setString(2, lastName);
            rs = ps.executeQuery();
            if (rs.next()) {
                bean = initBean(rs);
            }
        } finally {
            close(rs);
            close(ps);
        }
        return (bean);
    }

    /**
     * Builds a filtered, sorted, paged list of people. Each non-empty criterion appends one AND
     * clause and pushes its bind value onto params in the same order as its placeholder, so the
     * two must stay in step when a filter is added or moved. With every criterion empty the query
     * returns all people.
     */
    public static ResultHelper search(
        final Connection conn,
        final PagingContext pagecontext,
        final SortingContext sortcontext,
        final Integer personKey,
        final String firstName,
        final String lastName,
        final String username,
        final String fullname,
        final Integer distributor) throws SQLException {

        ResultSet rs = null;
        PreparedStatement ps = null;

        String query;
        try {
            Vector params = new Vector();

            query = "SELECT p.*, b.billing, b.billto FROM master.people p, master.distributors d, master.billings b where p.person = d.person(+) and d.billing = b.billing(+) ";

            // Prefix match on the key as text: a key of 12 binds "12%" and matches persons 12, 120
            // and 1234.
            if (!empty(personKey)) {
                query = query +
                        "and p.person like ? ";
                params.add(personKey.toString()+"%");
            }

            // Name and username filters are case-insensitive substring matches; firstName "jo"
            // binds "%jo%" and matches both John and Marjorie.
            if (!empty(firstName)) {
                query = query+
                         "and lower(p.first_name) like lower(?) ";
                 params.add("%"+firstName+"%");
            }
            if (!empty(lastName)) {
                query = query + "and lower(p.last_name) like lower(?) ";
                params.add("%"+lastName+"%");
            }
            if (!empty(username)) {
                query = query + "and lower(p.username) like lower(?) ";
                params.add("%"+username+"%");
            }

            // Matches against first and last name joined by one space, so "n sm" finds John Smith
            // even though the text spans both columns.
            if (!empty(fullname)) {
                query = query + "and lower(p.first_name||' '||p.last_name) like lower(?) ";
                params.add("%"+fullname+"%");
            }
            // Filters on the billing key reached through the distributor outer join, so people
            // without a distributor drop out when this is set.
            if (!empty(distributor)) {
                query = query + "and b.billing = ? ";
                params.add(distributor);
            }
            // The sort clause is appended first and the whole statement is then wrapped for
            // paging, so paging applies to the sorted rows.
            query = buildPagingStatement(pagecontext, query + buildSortingClause(sortcontext));
            ps = conn.prepareStatement(query);
            populateStatement(ps, params);
            rs = ps.executeQuery();
            // The finally block closes the result set and statement once the ResultHelper has been
            // built from them, so callers read rows only through the helper.
            return new ResultHelper(rs, pagecontext, sortcontext);
        } finally {
            close(rs);
            close(ps);
        }
     }
     /**
      * Returns the stored username for a person key, or null when no row matches or the column is
      * null; update uses it to detect a username change.
      */
     public static String findUsername(final Connection conn,
                                               final Integer person) throws SQLException {
         ResultSet rs = null;
         String username = null;
         PreparedStatement ps = null;
         try {
             String selectQuery =
                 "SELECT username from master.people where person = ? ";
             ps = conn.prepareStatement(selectQuery);
             setInteger(ps, 1, person);
             rs = ps.executeQuery();
             if (rs.next()) {
                 username = rs.getString("username");
             }
         } finally {
             close(rs);
             close(ps);
         }
         return (username);
     }

     /**
      * Exact match on username; a null username matches no row under SQL comparison rules, so the
      * result is null.
      */
     public static PersonBean findByUsername(final Connection conn, final String username)
     throws SQLException {
         ResultSet rs = null;
         PersonBean bean = null;
         PreparedStatement ps=null;
          try {
              String selectQuery =
                  "SELECT   p.*, b.billing, b.billto " +
                  "FROM     master.people p, master.distributors d, master.billings b " +
                  "WHERE    p.username = ? " +
                  "and      p.person = d.person(+) " +
                  "and      d.billing = b.billing(+) ";
              ps = conn.prepareStatement(selectQuery);
              ps.setString(1, username);
              rs = ps.executeQuery();
              if (rs.next()) {
                  bean = initBean(rs);
              }
          } finally {
              close(rs);
              close(ps);
          }
          return (bean);
    }

    public static ResultHelper findByLastNameLike(
        final Connection conn,
        final String lastName
        ) throws SQLException {
        ResultSet rs = null;
        PreparedStatement ps = null;

        try {
            String query =
                "SELECT  p.person, p.last_name, p.first_name, p.middle_name, p.username " +
                "FROM    master.people p " +
                "WHERE   p.last_name like ? ";

            ps = conn.prepareStatement(query);
            // Case-sensitive prefix match with no paging or sorting, returning only the key and
            // name columns; "Sm" binds "Sm%" and matches Smith but not smith.
            ps.setString(1, lastName + "%");
            rs = ps.executeQuery();
            return new ResultHelper(rs, null, null);
        } finally {
            close(rs);
            close(ps);
        }
    }

    /** Creates a person record. If the person has a username, the username
     * is also created with its roles and batches attached.
     * @param conn The database connection to use
     * @param person The PersonBean to insert
     * @return the primary key of the new person
     * @throws java.sql.SQLException
     */
    public static Integer insert(final Connection conn, final PersonBean person) throws SQLException {
        // The username, with its roles and batch links, is written before the people row, whose
        // username column holds it; the info items and distributor link come after, because they
        // need the key generated here.
        CallableStatement cs = null;
        try {
            // Only a null username skips this branch.
            if (person.getUsername() != null) {
                UsernameDB.insert(conn, person.getUsername(), person.getPassword(), person.getRoles());
                logger.info("Inserted " + person.getUsername() + " for person '" + person.getFirstName() + " " + person.getLastName() + "'");
                Collection<BatchBean> batches = person.getBatchBeans();
                // Batches already on the bean and newly added ones are combined so both sets get
                // linked to the username.
                batches.addAll(person.getNewBatchBeans());
                if (!empty(batches)) {
                    UserBatchDB.insert(conn, person.getUsername(), batches);
                }
            }
            // A PL/SQL block lets one call draw the key from master.seq_person and hand it back
            // through output parameter 5.
            String query = 	"BEGIN INSERT INTO master.people(person, last_name, middle_name, first_name, " +
                    "username) VALUES (" +
                    "master.seq_person.nextval, ?, ?, ?, ?) RETURNING person INTO ? ; END;";
            cs = conn.prepareCall(query);
            cs.setString(1, person.getLastName());
            cs.setString(2, person.getMiddleName());
            cs.setString(3, person.getFirstName());
            cs.setString(4, person.getUsername());
            cs.registerOutParameter(5, java.sql.Types.INTEGER);
            cs.execute();
            // The key is set on the bean before PersonInfoDB.insert and
            // BillingDB.createDistributor run, since both read it from the bean.
            person.setPrimaryKey(new Integer(cs.getInt(5)));


            // PersonInfoDB.insert throws when there are no info items, so it is called only when
            // some exist.
            if (!empty(person.getPersonInfoBeans())) {
                int infos = PersonInfoDB.insert(conn, person);
                logger.info("Inserted "+infos+" personInfos for person "+person.getPrimaryKey());
            }
            // A billing bean with a null key, as initBean builds for a person without a
            // distributor, counts as no distributor.
            if (person.getDistributorBilling() != null && person.getDistributorBilling().getPrimaryKey() != null) {
                BillingDB.createDistributor(conn, person.getPrimaryKeyInteger(), person.getDistributorBilling().getPrimaryKeyInteger());
                logger.info("Inserted distributor "+person.getDistributorBilling().getPrimaryKeyString()+" for person "+person.getPrimaryKey());
            }
            return person.getPrimaryKeyInteger();
        } finally {
            close((Statement)null);
            close(cs);
        }
    }


    /** Updates in the database a PersonBean object.
     *
     * @param conn The database connection to use
     * @param person The PersonBean to update in the database
     * @throws SQLException if an error is encountered
     * @return number of database rows changed by the update of the person
    */
    public static int update(final Connection conn, final PersonBean person) throws SQLException {
        // Brings the stored username, roles, batch links, distributor link, people row and info
        // items in line with the bean, in that order, and returns only the row count of the people
        // update. Example: stored username bob and bean username null takes the first branch below
        // without inserting anything, clears the people username, then deletes bob's batch links
        // and username.
        PreparedStatement ps = null;
        int updated = 0;
        try {
            //first, update the username and its roles
            String currentUsername = PersonDB.findUsername(conn, person.getPrimaryKeyInteger());
            // A username that was absent or differs from the stored one is treated as new and
            // inserted with its password and roles; the old one is removed near the end.
            if (empty(currentUsername) || !currentUsername.equals(person.getUsername())) {
                //username change or user addition
                if (!empty(person.getUsername())) {
                    UsernameDB.insert(conn, person.getUsername(), person.getPassword(), person.getRoles());
                    logger.info("Inserted new username "+person.getUsername()+" for person "+person.getPrimaryKey());
                }
            } else {
                // Same username: a supplied password that differs from the stored one is rewritten
                // together with the roles; otherwise the roles alone are dropped and reinserted,
                // so the stored set ends up equal to the bean's.
                if (!empty(person.getPassword()) && !UsernameDB.isPasswordMatch(conn, person.getUsername(), person.getPassword())) {
                    UsernameDB.update(conn, person.getUsername(), person.getPassword(), person.getRoles());
                    logger.info("Updated password for username "+person.getUsername()+" and person "+person.getPrimaryKey());
                } else {
                    //it doesn't matter whether or not they have changed, we will always wipe out
                    //and re-create
                    int deleted = UsernameDB.deleteUserRoles(conn, person.getUsername());
                    logger.info("Deleted "+deleted+" roles from username "+person.getUsername());
                    //and add any new ones in
                    if (!empty(person.getRoles())) {
                        int inserted = UsernameDB.insertUserRoles(conn, person.getUsername(), person.getRoles());
                        logger.info("Inserted "+inserted+" roles for username "+person.getUsername());
                    }
                }
            }
            //next, we have to handle the user_batch relationship
            if (!empty(person.getUsername())) {
                // Batch links are replaced wholesale: all links for the username are deleted and
                // the union of existing and new batches is reinserted.
                UserBatchDB.deleteByUsername(conn, person.getUsername());
                Collection<BatchBean> batches = person.getBatchBeans();
                batches.addAll(person.getNewBatchBeans());
                if (!empty(batches)) {
                    UserBatchDB.insert(conn, person.getUsername(), batches);
                }
            }
            if (person.getDistributorBilling() != null && person.getDistributorBilling().getPrimaryKey() != null) {
                // The stored person is reread only to see whether a distributor link already
                // exists, which decides between updating and creating it.
                PersonBean currentPerson = PersonDB.findByPrimaryKey(conn, person.getPrimaryKeyInteger(), false, false, false);
                if (currentPerson.getDistributorBilling() != null && currentPerson.getDistributorBilling().getPrimaryKey() != null) {
                    BillingDB.updateDistributor(conn, person.getPrimaryKeyInteger(), person.getDistributorBilling().getPrimaryKeyInteger());
                    logger.info("Updated distributor "+person.getDistributorBilling().getPrimaryKeyString()+" for person "+person.getPrimaryKey());
                } else {
                    BillingDB.createDistributor(conn, person.getPrimaryKeyInteger(), person.getDistributorBilling().getPrimaryKeyInteger());
                    logger.info("Inserted distributor "+person.getDistributorBilling().getPrimaryKeyString()+" for person "+person.getPrimaryKey());
                }
            } else {
                // No distributor on the bean removes any existing link; a zero count means there
                // was none and nothing is logged.
                if (BillingDB.deleteDistributor(conn, person.getPrimaryKeyInteger()) > 0) {
                    logger.info("Deleted distributor association for person "+person.getPrimaryKey());
                }
            }
            // Runs after the username changes so the people row can point at the new username
            // before the old one is deleted.
            String query = "update master.people set first_name = ?, middle_name = ?, last_name = ?, " +
                           "username = ? WHERE person = ?";
            ps = conn.prepareStatement(query);
            ps.setString(1, person.getFirstName());
            ps.setString(2, person.getMiddleName());
            ps.setString(3, person.getLastName());
            ps.setString(4, person.getUsername());
            setInteger(ps, 5, person.getPrimaryKeyInteger());

            // This count, not the related table changes, is what update returns; 0 means no person
            // had this key.
            updated = ps.executeUpdate();

            // Now, delete old entry in users record, if necessary
            if (!empty(currentUsername) && !currentUsername.equals(person.getUsername())) {
                // The old username's batch links go before the username itself, and only after the
                // people row no longer names it.
                UserBatchDB.deleteByUsername(conn, currentUsername);
                UsernameDB.delete(conn, currentUsername);
            }

            //handle personInfos.
            int deleted = PersonInfoDB.removeByPerson(conn, person.getPrimaryKeyInteger());
            // Info items are always deleted and reinserted from the bean, so an empty list leaves
            // the person with none.
            logger.info("Deleted "+deleted+" personinfos from person "+person.getPrimaryKey());
            if (!empty(person.getPersonInfoBeans())) {
                int infos = PersonInfoDB.insert(conn, person);
                logger.info("Inserted "+infos+" personinfos for person "+person.getPrimaryKey());
            }

        } finally {
            close(ps);
        }
        return (updated);
    }

    /**
     * Returns distinct report rows for one person, reached from person to user to pin to calls and
     * then to the greports and scgreports rows sharing each call and software revision, newest
     * call first.
     */
    public static ResultHelper getExamDetails(final Connection conn, final Integer personId)
    throws SQLException {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            String query =
                    " select distinct gr.call, gr.swrevision,  " +
                    "c.end_time,  scg.swrevision,  scg.greport, " +
                    "scg.grptparam,  scg.value value, scg.cimin cimin,  " +
                    "scg.cimax cimax  from calib.greports gr, master.calls c,  " +
                    "calib.users u,  calib.scgreports scg  where gr.call= c.call and c.pin = u.pin and " +
                    " u.person = ?  and scg.call = gr.call and scg.swrevision = gr.swrevision  order by gr.call desc, gr.swrevision, " +
                    "gr.call ";

            ps = conn.prepareStatement(query);
            setInteger(ps, 1, personId);
            rs = ps.executeQuery();
            return new ResultHelper(rs, null, null);
        } finally {
            close(rs);
            close(ps);
        }
    }

    /** Test to see if the person is an ordinate user.
      * A person is an Ordinate user if it has the role of ordinate
      *
      * @param conn The database connection to use
      * @param person The person key
      * @throws SQLException if an error is encountered.
      * @return True if 'ordinate' role exists; false otherwise
      */
    public static boolean isOrdinate( final Connection conn, final Integer person) throws SQLException {
         ResultSet rs = null;
         PreparedStatement ps = null;
         try {
             String query = "SELECT 1 from master.userroles ur, master.people p " +
                            "WHERE p.person = ? and p.username = ur.username " +
                            "and rolename = 'ordinate'";
             ps = conn.prepareStatement(query);
             setInteger(ps, 1, person);
             rs = ps.executeQuery();
             // True as soon as one matching role row exists; a person without a username never
             // matches.
             return(rs.next());
        } finally {
             close(rs);
             close(ps);
         }
     }


    /* Private methods */
    private static PersonBean initBean(final ResultSet rs) throws SQLException {
        // Maps the column set shared by the person queries; a BillingBean is always attached, so
        // for a person without a distributor it is filled from the outer-joined columns, which are
        // null then, and callers test its key rather than the bean itself.
        PersonBean bean = new PersonBean();
        bean.setPrimaryKey(getInteger(rs, "person"));
        bean.setFirstName(rs.getString("first_name"));
        bean.setMiddleName(rs.getString("middle_name"));
        bean.setLastName(rs.getString("last_name"));
        bean.setUsername(rs.getString("username"));
        BillingBean b = new BillingBean();
        b.setPrimaryKey(getInteger(rs, "billing"));
        b.setBillto(rs.getString("billto"));
        bean.setDistributorBilling(b);
        return (bean);
     }
}
