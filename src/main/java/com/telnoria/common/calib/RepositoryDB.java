/*
 * Static data-access methods for repository rows, where each repository owns one batch of PINs.
 * Insert creates the batch through BatchDB first and then the repository row that points at it.
 * Update rewrites the batch, then the repository row, then tops up PINs through refillRepository.
 * Delete removes the repository row and then its batch. Lookups read the calib.repositories_v view
 * and map rows through initBean, whose flags must match the extra joined columns each query
 * selects. Every method works on the caller's connection, none calls commit, and each closes its
 * statements in finally.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public final class RepositoryDB extends BaseDB {

    private static Logger logger = Logger.getLogger(RepositoryDB.class);

    /**
     * A null key returns null without touching the database, and so does a key with no row.
     * Billing, testpaper, language and variant are inner joins, so a repository missing any of
     * them is not found. Reading and telnumset use Oracle (+) outer joins, so those may be absent.
     */
    public static RepositoryBean findByPrimaryKey(Connection conn, Integer primaryKey) throws SQLException {
        RepositoryBean bean = null;
        ResultSet rs = null;

        if (null == primaryKey) {
            return null;
        }

        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("select r.*, bi.billto billing_billto, t.notes testpaper_notes, re.notes reading_notes, v.descr variant_descr"
                                             +", ts.descr telnumset_descr, l.language language_language from calib.repositories_v r, master.billings bi, calib.testpapers t, calib.variants v"
                                             +", calib.readings re, master.telnumsets ts, master.languages l "
                                             +"where r.repository = ? and r.billing = bi.billing and r.testpaper = t.testpaper and r.l1 = l.lcode and r.variant = v.variant "
                                             +"and r.reading = re.reading(+) and r.telnumset = ts.telnumset(+)");
            setInteger(stmt, 1, primaryKey);

            rs = stmt.executeQuery();
            if (rs.next()) {
                // All six flags are true because this query aliases every descriptive column
                // initBean can read, from billing_billto to telnumset_descr.
                bean = initBean(rs, true, true, true, true, true, true);
            }
        } finally {
            close(rs);
            close(stmt);
        }

        return bean;
    }

    /**
     * Returns the repository rows deleted, which is 0 when the key did not exist. The log line and
     * the batch delete still run in that case.
     */
    public static int delete(Connection conn, RepositoryBean repositoryBean) throws SQLException {
        int updateCount = -1;

        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("delete from calib.repositories WHERE repository = ?");

            setInteger(stmt, 1, repositoryBean.getPrimaryKeyInteger());
            updateCount = stmt.executeUpdate();

            logger.info("Deleted repository " + repositoryBean.getPrimaryKey());

            // The batch to remove comes from the bean's own batch value, not from the row just
            // deleted, so the bean must carry the right batch key.
            if (BatchDB.delete(conn, repositoryBean.getBatch()) > 0) {
                logger.info("Deleted batch " + repositoryBean.getBatch());
            }
        } finally {
            close(stmt);
        }

        return updateCount;
    }

    /**
     * The batch is created first so its generated key can be stored in the repository row. The
     * bean is updated in place with the batch key, printed time, batch id and new repository id,
     * and that id is returned.
     */
    public static int insert(Connection conn, RepositoryBean repositoryBean) throws SQLException {
        int id = -1;

        CallableStatement stmt = null;
        try {

            BatchBean batchBean = repositoryBean.generateBatchBean();

            // The batch quantity and PIN type mirror the repository's count and type. A repository
            // with count 50 and type "A" creates a batch for 50 PINs of type "A".
            batchBean.setQuantity(repositoryBean.getCount());
            batchBean.setPinType(repositoryBean.getType());

            // The returned bean, not the one passed in, holds the values the database assigned,
            // which is why it is read back below.
            batchBean = BatchDB.insert(conn, batchBean, null);

            repositoryBean.setBatchkey(batchBean.getBatchkey());
            repositoryBean.setPrinted(batchBean.getPrinted());
            repositoryBean.setBatch(batchBean.getPrimaryKeyInteger());

            // An anonymous PL/SQL block is used so that RETURNING INTO can hand the
            // sequence-generated key back through out parameter 4.
            stmt = conn.prepareCall("BEGIN insert into calib.repositories(repository, batch, count, type) values "
                                        +"(calib.seq_repository.nextval,?,?,?) RETURNING repository INTO ? ; END;");

            setInteger(stmt, 1, repositoryBean.getBatch());

            setInteger(stmt, 2, repositoryBean.getCount());

            stmt.setString(3, repositoryBean.getType());

            stmt.registerOutParameter(4, Types.INTEGER);

            stmt.executeUpdate();

            // JDBC getInt yields 0 if the returned value were SQL NULL.
            id = stmt.getInt(4);
            repositoryBean.setPrimaryKey(new Integer(id));
        } finally {
            close(stmt);
        }

        return id;
    }

    /**
     * Returns the repository rows updated. The number of PINs created by the refill that follows
     * is not reported.
     */
    public static int update(Connection conn, RepositoryBean repositoryBean) throws SQLException {
        int updateCount = -1;

        PreparedStatement stmt = null;
        try {

            // The batch bean is rebuilt from the repository bean's current state, so batch changes
            // must be made on the repository bean before calling this.
            BatchBean batchBean = repositoryBean.generateBatchBean();

            BatchDB.update(conn, batchBean);

            stmt = conn.prepareStatement("update calib.repositories set batch = ?, count = ?, type = ?"
                                             +" WHERE repository = ?");

            setInteger(stmt, 1, repositoryBean.getBatch());

            setInteger(stmt, 2, repositoryBean.getCount());

            stmt.setString(3, repositoryBean.getType());

            setInteger(stmt, 4, repositoryBean.getPrimaryKeyInteger());

            updateCount = stmt.executeUpdate();

            // refill repository
            RepositoryDB.refillRepository(conn, repositoryBean);
        } finally {
            close(stmt);
        }

        return updateCount;
    }

    /**
     * DISTINCT collapses several distproducts rows that point at the same repository. There is no
     * ORDER BY, so if a product maps to different repositories, the one returned is whichever row
     * the database yields first. Returns null when none match.
     */
    public static RepositoryBean findByProduct(Connection conn, Integer product) throws SQLException {
        RepositoryBean bean = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement("SELECT distinct r.* FROM calib.distproducts d, calib.repositories_v r"
                                             +" WHERE d.product = ? AND d.repository = r.repository");

            setInteger(stmt, 1, product);

            rs = stmt.executeQuery();
            if (rs.next()) {
                // All flags are false because only r.* is selected. The related beans get their
                // keys but no descriptions.
                bean = initBean(rs, false, false, false, false, false, false);
            }
        } finally {
            close(rs);
            close(stmt);
        }

        return bean;
    }

    /**
     * Joining products means a product key absent from calib.products finds nothing, even if
     * distproducts rows exist. Only the first matching row is used, and null comes back when none
     * match.
     */
    public static RepositoryBean findByProductAndDistr(Connection conn, Integer product, Integer distrKey)
        throws SQLException {
        RepositoryBean bean = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement("SELECT r.* FROM calib.products p, calib.distproducts d, calib.repositories_v r"
                                             +" WHERE p.product = ? AND p.product = d.product AND d.distr = ?"
                                             +" AND d.repository = r.repository");

            setInteger(stmt, 1, product);

            setInteger(stmt, 2, distrKey);

            rs = stmt.executeQuery();
            if (rs.next()) {
                bean = initBean(rs, false, false, false, false, false, false);
            }
        } finally {
            close(rs);
            close(stmt);
        }

        return bean;
    }

    /**
     * Returns repositories that hold fewer PINs than their requested count, as a list that is
     * empty, not null, when none qualify.
     */
    public static Collection<RepositoryBean> findRefillableRepositories(Connection conn) throws SQLException {
        Collection<RepositoryBean> retVal = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;

        try {
            // The outer join to calib.users keeps repositories with no PINs, and count(u.batch)
            // counts only matched rows, so they get 0. A repository with count 100 and 97 users
            // gives pincount 97 < 100 and is listed. The select list includes every column
            // initBean reads without flags. pincount itself is not mapped.
            stmt = conn.prepareStatement("select r.repository, r.batch, r.count, r.type, r.printed, r.notes, r.billing, r.valid_start, r.valid_end,"
                                             +" r.testpaper, r.reading, r.variant, r.telnumset, r.batchkey, r.l1, count(u.batch) pincount"
                                             +" from calib.repositories_v r, calib.users u where r.batch = u.batch (+)"
                                             +" group by r.repository, r.batch, r.count, r.type, r.printed, r.notes, r.billing, r.valid_start, r.valid_end,"
                                             +" r.testpaper, r.reading, r.variant, r.telnumset, r.batchkey, r.l1 having count(u.batch) < r.count");

            rs = stmt.executeQuery();
            retVal = new ArrayList<RepositoryBean>();
            while (rs.next()) {
                RepositoryBean bean = initBean(rs, false, false, false, false, false, false);
                retVal.add(bean);
            }
        } finally {
            close(rs);
            close(stmt);
        }

        return retVal;
    }

    /**
     * Brings the batch up to the repository's requested count and returns how many PINs were
     * created. If the batch already holds as many PINs as requested, or more, nothing is created
     * or removed and 0 is returned.
     */
    public static int refillRepository(Connection conn, RepositoryBean repositoryBean) throws SQLException {
        int retVal = 0;
        PreparedStatement stmt = null;
        try {
            // get difference between requested count and actual quantity
            int actualCount = CalibUserDB.getCountByBatch(conn, repositoryBean.getBatch());

            Collection<PinBean> created = null;
            // The repository count must be non-null, because intValue() is called on it here.
            if (actualCount < repositoryBean.getCount().intValue()) {
                // With count 100 and 97 existing PINs, diff is 3, so three PINs of the
                // repository's type are created for its batch.
                int diff = repositoryBean.getCount().intValue() - actualCount;

                // create missing PINs
                created = CalibUserDB.createPinsForBatch(conn, repositoryBean.getBatch(), new Integer(diff), repositoryBean.getType());

                logger.info("Created " + created.size() + " new PINs for repository " + repositoryBean.getPrimaryKey());
            }

            retVal = created == null ? 0 : created.size();

        } finally {
            close(stmt);
        }
        return retVal;
    }

    /**
     * Builds a paged, sorted query over the repositories view. It defaults to repository
     * descending when the sorting context gives no order. Each filter is passed to SQLQuery
     * together with its condition.
     */
    public static Data search(Connection conn
                              ,PagingContext pagingCtx
                              ,SortingContext sortingCtx
                              ,Integer repositoryFilter
                              ,String notesFilter
                              ,Integer variantFilter
                              ,Integer batchFilter
                              ,Boolean validFilter
                              ,String typeFilter
                              ,Integer telnumsetKeyFilter
                              ,Integer readingFilter) throws SQLException {
        SQLQuery query = new SQLQuery(sortingCtx, pagingCtx, "repository", "desc");

        query.sel.add("r.*, t.descr telnumset_descr");
        query.frm.add("calib.repositories_v r, master.telnumsets t");
        // The outer join keeps repositories that have no telnumset, leaving telnumset_descr null
        // for them.
        query.whr.add("r.telnumset = t.telnumset(+)");
        query.whr.add("r.repository = ?", repositoryFilter);
        // This is a case-insensitive substring match. The filter "abc" matches notes "xABCy".
        query.whr.add("instr(lower(r.notes), lower(?)) > 0", notesFilter);
        query.whr.add("r.variant = ?", variantFilter);
        query.whr.add("r.batch = ?", batchFilter);

        // Null adds no validity condition. True keeps rows whose window contains the current
        // database time, and false keeps rows outside it. A row with a null valid_start or
        // valid_end fails both comparisons, so either setting excludes it.
        if (validFilter != null) {
            if (validFilter.booleanValue() == true) {
                query.whr.add("r.valid_start <= sysdate and r.valid_end >= sysdate");
            } else {
                query.whr.add("(r.valid_start > sysdate or r.valid_end < sysdate)");
            }
        }

        query.whr.add("instr(lower(r.type), lower(?)) > 0", typeFilter);
        query.whr.add("r.telnumset = ?", telnumsetKeyFilter);
        query.whr.add("r.reading = ?", readingFilter);

        return query.executeQuery(conn);
    }

    /**
     * Always reads the repository's own columns and the key of each related bean. Each flag also
     * reads a descriptive alias that only findByPrimaryKey selects. Setting a flag for a query
     * without that column makes getString throw SQLException for the unknown column.
     */
    private static RepositoryBean initBean(ResultSet rs
                                           ,boolean billtoInc
                                           , boolean l1languageInc
                                           , boolean testpaperNotesInc
                                           , boolean telnumsetDescrInc
                                           , boolean variantDescrInc
                                           , boolean readingNotesInc) throws SQLException {
        RepositoryBean bean = new RepositoryBean();

        bean.setPrimaryKey(getInteger(rs, "repository"));
        bean.setCount(getInteger(rs, "count"));
        bean.setType(rs.getString("type"));
        bean.setBatch(getInteger(rs, "batch"));
        bean.setBatchkey(rs.getString("batchkey"));
        bean.setNotes(rs.getString("notes"));
        bean.setPrinted(rs.getTimestamp("printed"));
        bean.setValidEnd(rs.getTimestamp("valid_end"));
        bean.setValidStart(rs.getTimestamp("valid_start"));
        
        bean.getBillingBean().setPrimaryKey(getInteger(rs, "billing"));
        if (billtoInc) {
            bean.getBillingBean().setBillto(rs.getString("billing_billto"));
        }

        bean.getL1Bean().setPrimaryKey(rs.getString("l1"));
        if (l1languageInc) {
            bean.getL1Bean().setLanguage(rs.getString("language_language"));
        }

        bean.getTestpaperBean().setPrimaryKey(getInteger(rs, "testpaper"));
        if (testpaperNotesInc) {
            bean.getTestpaperBean().setNotes(rs.getString("testpaper_notes"));
        }

        bean.getVariantBean().setPrimaryKey(getInteger(rs, "variant"));
        if (variantDescrInc) {
            bean.getVariantBean().setDescr(rs.getString("variant_descr"));
        }

        bean.getReadingBean().setPrimaryKey(getInteger(rs, "reading"));
        if (readingNotesInc) {
            bean.getReadingBean().setNotes(rs.getString("reading_notes"));
        }

        bean.getTelnumSetBean().setPrimaryKey(getInteger(rs, "telnumset"));
        if (telnumsetDescrInc) {
            bean.getTelnumSetBean().setDescr(rs.getString("telnumset_descr"));
        }

        return bean;
    }
}
