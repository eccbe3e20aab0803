package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * Static JDBC helpers for calib.distproducts. The lookups join the distributor billing, the
 * product and the repository view.
 */
public final class DistProductDB
        extends BaseDB {


    /**
     * Find DistProduct by primary key.
     * @param DB Connection
     * @param distproduct Primary key
     * @return DistProductBean or null if none found
     * @exception SQLException If select fails
     */
    public static DistProductBean findByPrimaryKey(Connection DB, Integer distproduct)
            throws SQLException {

        ResultSet rset = null;
        PreparedStatement psmt = null;

        try {

            /******** EXECUTE QUERY *******/

            int i = 1;

            // These are plain inner joins, so a row is found only if its billing, product and
            // repository rows all exist. The aliased columns feed the flags of initBean.
            String query = "SELECT d.*, b.billto distr_billto, p.description product_description, r.notes repository_notes " +
                    "FROM calib.distproducts d, master.billings b, calib.products p, calib.repositories_v r " +
                    "WHERE d.distproduct = ? and d.distr = b.billing and d.product = p.product and d.repository = r.repository";

            psmt = DB.prepareStatement(query);

            setInteger(psmt, i++, distproduct);

            rset = psmt.executeQuery();

            /******** BUILD RESULTS *******/

            if (rset.next()) {

                // All three flags are true because the query selects distr_billto,
                // product_description and repository_notes.
                return initBean(rset, true, true, true);

            } else {

                return null;
            }

        } finally {

            close(rset);
            close(psmt);
        }

    }

    /**
     * Find DistProduct by product and distributor, optionally restricted to a repository.
     * @param DB Connection
     * @param product Product identifier
     * @param distr Distributor identifier
     * @param repository Repository identifier, ignored if empty
     * @return DistProductBean or null if none found
     * @exception SQLException If select fails
     */
    public static DistProductBean findByProductDistrRepository(Connection DB, Integer product, Integer distr, Integer repository)
            throws SQLException {

        ResultSet rset = null;
        PreparedStatement psmt = null;

        try {

            /******** EXECUTE QUERY *******/

			String query = "SELECT d.*, b.billto distr_billto, p.description product_description, r.notes repository_notes " + 
							"FROM calib.distproducts d, master.billings b, calib.products p, calib.repositories_v r " + 
							"WHERE d.distr = b.billing and d.product = p.product and d.repository = r.repository and d.distr = ? and d.product = ? ";
							// The optional clause and its bind on the next lines use the same
							// condition. The number of placeholders and bound values must stay
							// equal.
							if (!empty(repository)) {
				query += "and r.repository = ? ";
							}

            int i = 1;

            psmt = DB.prepareStatement(query);

            // distr is bound before product because that is the order of the SQL placeholders. It
            // is the reverse of the method's parameter order.
            setInteger(psmt, i++, distr);
            setInteger(psmt, i++, product);
			if (!empty(repository)) setInteger(psmt, i++, repository);

            rset = psmt.executeQuery();

            /******** BUILD RESULTS *******/

            if (rset.next()) {

                // Without a repository filter, several rows can match. Only the first is returned,
                // and with no ORDER BY, which one that is is not fixed.
                return initBean(rset, true, true, true);

            } else {

                return null;
            }

        } finally {

            close(rset);
            close(psmt);
        }

    }

    /**
     * Find a list of distproducts filtered by the received parameters.
     * @param DB Connection
     * @param pCtx Paging properties for the result, e.g.: limit to maximum 10 results starting from 30.
     * @param sCtx Sorting properties for the result, e.g.: order ascending by product
     * @param distproduct Leading digits of the distproduct identifier
     * @param distr Leading digits of the distributor identifier
     * @param product Leading digits of the product identifier
     * @param repository Leading digits of the repository identifier
     * @return List of DistProducts
     * @exception SQLException Error processing the search
     */

    public static ResultHelper search(Connection DB,
                                      PagingContext pCtx,
                                      SortingContext sCtx,
                                      Integer distproduct,
                                      Integer distr,
                                      Integer product,
                                      Integer repository)
            throws SQLException {

        ResultSet rset = null;
        PreparedStatement psmt = null;

        try {

            /******** BUILD QUERY *******/

            Vector vp = new Vector();

            String query =
                    "SELECT d.*, b.billto distr_billto, p.description product_description, r.notes repository_notes " +
                            "FROM calib.distproducts d, calib.billings b, calib.products p, calib.repositories_v r " +
                            "WHERE d.product = ? and d.distr = b.billing and d.product = p.product and d.repository = r.repository ";

            if (distproduct != null) {

                // Each filter is a prefix match on the number. For example, 7 becomes "7%", which
                // matches 7, 70 and 701.
                query += "and distproduct like ? ";

                // Each value goes into vp together with its clause, so the appended placeholders
                // are bound in the order they were added.
                vp.add(distproduct.toString() + "%");
            }

            if (distr != null) {

                query += "and distr like ? ";

                vp.add(distr.toString() + "%");
            }

            if (product != null) {

                query += "and product like ? ";

                vp.add(product.toString() + "%");
            }

            if (repository != null) {

                query += "and repository like ? ";

                vp.add(repository.toString() + "%");
            }

            query += buildSortingClause(sCtx);

            psmt = DB.prepareStatement(buildPagingStatement(pCtx, query));

            /******** POPULATE VARIABLE PART ***********/
            populateStatement(psmt, vp);

            /******** EXECUTE QUERY ***********/
            rset = psmt.executeQuery();

            return new ResultHelper(rset, pCtx, sCtx);

        } finally {

            close(rset);
            close(psmt);
        }
    }

    /**
     * Check whether distproduct for given criteria already exists.
     * @param DB Connection
     * @param product DistProduct product
     * @param distr DistProduct distr
     * @param repository DistProduct repository
     * @return True if found
     * @exception SQLException Error processing the check
     */
    public static boolean distProductExists(Connection DB, Integer product, Integer distr, Integer repository)
            throws SQLException {

        ResultSet rset = null;
        PreparedStatement psmt = null;

        try {

            /******** EXECUTE QUERY *******/

            int i = 1;

            // Only the existence of a row matters, so a constant is selected.
            String query = "SELECT 1 " +
                    "FROM   calib.distproducts " +
                    "WHERE  product = ? AND distr = ? and repository = ? ";

            psmt = DB.prepareStatement(query);

            // The bind order is product, distr, repository, matching the WHERE clause.
            setInteger(psmt, i++, product);
            setInteger(psmt, i++, distr);
            setInteger(psmt, i++, repository);

            rset = psmt.executeQuery();

            /******** BUILD RESULTS ********/

            return rset.next();

        } finally {

            close(rset);
            close(psmt);
        }
    }

    /**
     * Find a list of all distproducts for the product received.
     * @param DB Connection
     * @param product Product identifier
     * @return List of DistProducts
     * @exception SQLException Error processing the search
     */

    public static ResultHelper getDistributors(Connection DB, Integer product)
            throws SQLException {

        ResultSet rset = null;
        PreparedStatement psmt = null;

        try {

            /******** BUILD QUERY *******/

            int i = 1;

            // The columns are listed explicitly, including the billing's status and parent.
            // initBean is not used, and the caller reads these columns through ResultHelper.
            String query =
                    "SELECT d.distproduct, d.distr, d.product, d.repository, d.price, d.label, b.billing, b.billto, b.status, b.parent, r.notes repository_notes " +
                            "FROM calib.distproducts d, master.billings b, calib.repositories_v r " +
                            "WHERE d.product = ? AND d.distr = b.billing AND d.repository = r.repository ";

            psmt = DB.prepareStatement(query);

            setInteger(psmt, i++, product);

            /******** EXECUTE QUERY ***********/
            rset = psmt.executeQuery();

            // No paging or sorting context is passed, so every matching row is returned, in
            // database order.
            return new ResultHelper(rset, null, null);

        } finally {

            close(rset);
            close(psmt);
        }
    }

    /**
     * Delete a DistProduct by primary key.
     * @param DB Connection
     * @param distProduct Primary key
     * @return Number of rows affected
     * @exception SQLException If delete fails
     */
    public static int delete(Connection DB, Integer distProduct)
            throws SQLException {

        PreparedStatement psmt = null;

        try {

            /******** BUILD QUERY *******/

            String query = "delete from calib.distproducts " +
                    "WHERE  distproduct = ?";

            /******** EXECUTE QUERY *******/

            psmt = DB.prepareStatement(query);

            int i = 1;
            setInteger(psmt, i++, distProduct);

            // Returns 0 when no row has that key.
            return psmt.executeUpdate();

        } finally {

            close(psmt);
        }
    }

    /**
     * Delete all DistProducts related to a Product by primary key.
     * @param DB Connection
     * @param product Product primary key
     * @return Number of rows affected
     * @exception SQLException If delete fails
     */
    public static int deleteByProduct(Connection DB, Integer product)
            throws SQLException {

        PreparedStatement psmt = null;

        try {

            /******** BUILD QUERY *******/

            String query = "delete from calib.distproducts " +
                    "WHERE  product = ?";

            /******** EXECUTE QUERY *******/

            psmt = DB.prepareStatement(query);

            int i = 1;
            setInteger(psmt, i++, product);

            // Returns the number of rows removed, which is 0 if the product has none.
            return psmt.executeUpdate();

        } finally {

            close(psmt);
        }
    }

    /**
     * Insert a DistProduct into the DB.
     *
     * @param DB Connection
     * @param updatedBean Bean fields
     * @return Primary key
     * @exception SQLException If insert fails
     */
    public static int insert(Connection DB, DistProductBean updatedBean)
            throws SQLException {

        CallableStatement cstmt = null;

        // The key comes from calib.seq_distproduct. Any key already on the bean is ignored.
        int productKey = -1;

        try {

            /******** BUILD QUERY *******/

            String query =
                    "BEGIN insert into calib.distproducts(distproduct, distr, product, repository, price, label) " +
                            "values (calib.seq_distproduct.nextval,?,?,?,?,?) " +
                            "RETURNING distproduct INTO ? ; " +
                            "END;";

            /******** EXECUTE QUERY *******/

            cstmt = DB.prepareCall(query);

            int i = 1;
            setInteger(cstmt, i++, updatedBean.getDistrBean().getPrimaryKeyInteger());
            setInteger(cstmt, i++, updatedBean.getProductBean().getPrimaryKeyInteger());
            setInteger(cstmt, i++, updatedBean.getRepositoryBean().getPrimaryKeyInteger());
            // The price is bound as the fourth value, in the same column order as the insert list.
            setFloat(cstmt, i++, updatedBean.getPrice());
            cstmt.setString(i++, updatedBean.getLabel());
            cstmt.registerOutParameter(i++, Types.INTEGER);

            cstmt.executeUpdate();

            // i - 1 is the position of the RETURNING out parameter, which is 6 here.
            productKey = cstmt.getInt(i - 1);

            // The generated key is written back, so the caller's bean can be used for a later
            // update.
            updatedBean.setPrimaryKey(new Integer(productKey));

            return productKey;

        } finally {

            close(cstmt);
        }
    }

    /**
     * Update a DistProduct.
     * @param DB Connection
     * @param updatedBean Bean fields
     * @return Number of rows affected
     * @exception SQLException If update fails
     */
    public static int update(Connection DB, DistProductBean updatedBean)
            throws SQLException {

        PreparedStatement psmt = null;

        try {

            /******** BUILD QUERY *******/

            String query =
                    "update calib.distproducts set distr = ?, product = ?, repository = ?, price = ?, label = ? " +
                            "WHERE  distproduct = ?";

            /******** EXECUTE QUERY *******/

            psmt = DB.prepareStatement(query);

            int i = 1;
            setInteger(psmt, i++, updatedBean.getDistrBean().getPrimaryKeyInteger());
            setInteger(psmt, i++, updatedBean.getProductBean().getPrimaryKeyInteger());
            setInteger(psmt, i++, updatedBean.getRepositoryBean().getPrimaryKeyInteger());
            setFloat(psmt, i++, updatedBean.getPrice());
            psmt.setString(i++, updatedBean.getLabel());
            // All five columns are overwritten from the bean. Its own key is bound last for the
            // WHERE clause.
            setInteger(psmt, i++, updatedBean.getPrimaryKeyInteger());

            return psmt.executeUpdate();

        } finally {

            close(psmt);
        }
    }

    /*
      * Initializes the row with data from the result set
      */
    private static DistProductBean initBean(ResultSet rset, boolean getDistrBillto, boolean getProductDescription, boolean getRepositoryNotes)
            throws SQLException {

        DistProductBean bean = new DistProductBean();

        bean.setPrimaryKey(getInteger(rset, "distproduct"));

        bean.setPrice(getDouble(rset, "price"));
        bean.setLabel(rset.getString("label"));

        // Only the keys of the nested beans are filled in. Their other fields come from the
        // optional join columns below.
        bean.getDistrBean().setPrimaryKey(getInteger(rset, "distr"));
        if (getDistrBillto)
            bean.getDistrBean().setBillto(rset.getString("distr_billto"));

        bean.getProductBean().setPrimaryKey(getInteger(rset, "product"));
        if (getProductDescription)
            bean.getProductBean().setDescription(rset.getString("product_description"));

        bean.getRepositoryBean().setPrimaryKey(getInteger(rset, "repository"));
        if (getRepositoryNotes)
            bean.getRepositoryBean().setNotes(rset.getString("repository_notes"));

        return bean;
    }
}
