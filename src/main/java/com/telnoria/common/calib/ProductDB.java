/*
 * Static data-access helpers for calib.products and their distribution links in
 * calib.distproducts. Lookups run a prepared query and pass the unread ResultSet to initBean,
 * which advances to the first row itself and returns null when there is none. List queries return
 * ResultHelper or Data wrappers. Writes return update counts, except insert, which runs a PL/SQL
 * block so the sequence-generated key comes back in the same call and is stored on the bean. Each
 * method closes what it opens in finally, while the connection and its transaction stay with the
 * caller.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.SQLQuery;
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

public final class ProductDB extends BaseDB {

    /**
     * Returns null without touching the database when product is null. Otherwise returns the
     * matching product, or null when none exists.
     */
    public static ProductBean findByPrimaryKey(Connection conn, Integer product)
            throws SQLException {

        if (product == null)
            return null;

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT p.*, v.descr variant_descr ");
            sql.append("FROM calib.products p, calib.variants v ");
            sql.append("WHERE p.product = ? ");
            // The (+) outer join keeps products that have no matching variant, leaving
            // variant_descr null.
            sql.append("and p.variant = v.variant(+) ");

            stmt = conn.prepareStatement(sql.toString());

            setInteger(stmt, 1, product);

            rs = stmt.executeQuery();

            return initBean(rs, true);
        } finally {
            close(rs);
            close(stmt);
        }
    }

    /**
     * Same shape as findByPrimaryKey but matches on name; if several products share the name, only
     * the first row returned is used.
     */
    public static ProductBean findByName(Connection conn, String name)
            throws SQLException {

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT p.*, v.descr variant_descr ");
            sql.append("FROM calib.products p, calib.variants v ");
            sql.append("WHERE p.name = ? ");
            sql.append("and p.variant = v.variant(+) ");

            stmt = conn.prepareStatement(sql.toString());

            stmt.setString(1, name);

            rs = stmt.executeQuery();

            return initBean(rs, true);
        } finally {
            close(rs);
            close(stmt);
        }
    }

    /**
     * Lists products linked to a repository through calib.distproducts. distinct merges a product
     * that appears in several distproducts rows for that repository into one row. ResultHelper is
     * built before finally closes the result set.
     */
    public static ResultHelper findByRepository(Connection conn,
            Integer repository) throws SQLException {

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            StringBuilder sql = new StringBuilder();
            sql
                    .append("SELECT distinct p.product, p.name, p.description, p.active ");
            sql.append("from calib.products p, calib.distproducts d ");
            sql.append("where p.product = d.product ");
            sql.append("and d.repository = ?");

            stmt = conn.prepareStatement(sql.toString());

            setInteger(stmt, 1, repository);

            rs = stmt.executeQuery();

            return new ResultHelper(rs, null, null);
        } finally {
            close(rs);
            close(stmt);
        }

    }

    /**
     * Returns the distribution rows for a distributor and product together with each repository's
     * telnumset, ordered by label.
     */
    public static Data findDistProducts(Connection conn, Integer product,
            Integer distr) throws SQLException {

        SQLQuery query = new SQLQuery();

        query.sel.add("dp.*, r.telnumset");
        query.frm.add("calib.distproducts dp, calib.repositories_v r");
        query.whr.add("dp.distr = ?", distr);
        query.whr.add("dp.product = ?", product);
        query.whr.add("dp.repository = r.repository");
        query.ord.add("dp.label");

        return query.executeQuery(conn);
    }

    /**
     * True when at least one distproducts row references the product.
     */
    public static boolean hasDistributor(Connection conn, Integer product)
            throws SQLException {

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT distr ");
            sql.append("FROM calib.distproducts ");
            sql.append("WHERE product = ?");

            stmt = conn.prepareStatement(sql.toString());

            setInteger(stmt, 1, product);

            rs = stmt.executeQuery();

            return rs.next();
        } finally {
            close(rs);
            close(stmt);
        }
    }

    /**
     * Builds the statement by concatenation, appending a condition and its value only for filters
     * that are not empty. Placeholders are positional, so params must be filled in the same order
     * as the conditions. With distr 5 and name "abc", params holds 5 and then "%abc%".
     */
    public static ResultHelper search(Connection conn, PagingContext paging,
            SortingContext sorting, Integer product, String name,
            String descr, String active, Integer variant, Integer distr)
            throws SQLException {

        PreparedStatement stmt = null;
        ResultSet rs = null;

        Vector<Object> params = new Vector<Object>();

        try {
            String statement = "select distinct p.product, p.name, p.description, p.active, p.variant, v.descr variant_descr from calib.products p, calib.variants v ";

            // calib.distproducts is joined only when filtering by distributor, and it has to join
            // the from list before the where clause begins.
            if (!empty(distr)) {
                statement += ", calib.distproducts d ";
            }

            statement += "where p.variant = v.variant(+) ";

            if (!empty(distr)) {
                statement += "and p.product = d.product and d.distr = ? ";
                params.add(distr);
            }

            if (!empty(product)) {
                statement += "and p.product = ? ";
                params.add(product);
            }

            // The name filter is a case-insensitive substring match; description, active and
            // variant must match exactly.
            if (!empty(name)) {
                statement += "and lower(p.name) like lower(?) ";
                params.add("%" + name + "%");
            }

            if (!empty(descr)) {
                statement += "and p.description = ? ";
                params.add(descr);
            }

            if (!empty(active)) {
                statement += "and p.active = ? ";
                params.add(active);
            }

            if (!empty(variant)) {
                statement += "and p.variant = ? ";
                params.add(variant);
            }

            statement += buildSortingClause(sorting);

            statement = buildPagingStatement(paging, statement);

            stmt = conn.prepareStatement(statement.toString());

            populateStatement(stmt, params);

            rs = stmt.executeQuery();

            return new ResultHelper(rs, paging, sorting);
        } finally {
            close(rs);
            close(stmt);
        }
    }

    /**
     * Sets only the active flag. A product that does not exist updates no rows and raises no
     * error.
     */
    public static void setActive(Connection conn, Integer product, String active)
            throws SQLException {

        PreparedStatement stmt = null;

        try {
            StringBuilder sql = new StringBuilder();
            sql.append("UPDATE calib.products SET active = ? ");
            sql.append("WHERE product = ? ");

            stmt = conn.prepareStatement(sql.toString());

            stmt.setString(1, active);

            setInteger(stmt, 2, product);

            stmt.executeUpdate();
        } finally {
            close(stmt);
        }
    }

    /**
     * Returns the number of rows deleted, 0 when no product matches.
     */
    public static int delete(Connection conn, Integer product)
            throws SQLException {

        PreparedStatement stmt = null;

        try {
            StringBuilder sql = new StringBuilder();
            sql.append("delete from calib.products ");
            sql.append("WHERE product = ?");

            stmt = conn.prepareStatement(sql.toString());

            setInteger(stmt, 1, product);

            int count = stmt.executeUpdate();

            return count;
        } finally {
            close(stmt);
        }
    }

    /**
     * Inserts the product with a key from calib.seq_product and returns that key, also writing it
     * onto the bean. The variant bean must be present, because its key fills the fourth parameter.
     * If the sequence yields 42, both the return value and the bean's key become 42.
     */
    public static int insert(Connection conn, final ProductBean bean)
            throws SQLException {

        CallableStatement stmt = null;
        int result = 0;

        try {
            StringBuilder sql = new StringBuilder();
            sql
                    .append("BEGIN insert into calib.products(product, name, description, active, variant) values (calib.seq_product.nextval,?,?,?,?) RETURNING product INTO ? ; END;");

            stmt = conn.prepareCall(sql.toString());

            stmt.setString(1, bean.getName());
            stmt.setString(2, bean.getDescription());
            stmt.setString(3, bean.getActive());
            setInteger(stmt, 4, bean.getVariantBean().getPrimaryKeyInteger());

            // The fifth placeholder is the RETURNING INTO target, so it is registered as an out
            // parameter and read after execution.
            stmt.registerOutParameter(5, Types.INTEGER);

            stmt.executeUpdate();

            result = stmt.getInt(5);
            bean.setPrimaryKey(new Integer(result));
        } finally {
            close(stmt);
        }

        return result;
    }

    /**
     * Updates name, description and active but leaves variant unchanged; returns the number of
     * rows changed.
     */
    public static int update(Connection conn, ProductBean bean)
            throws SQLException {

        PreparedStatement stmt = null;

        try {
            StringBuilder sql = new StringBuilder();
            sql
                    .append("update calib.products set name = ?, description = ?, active = ? WHERE product = ?");

            stmt = conn.prepareStatement(sql.toString());
            stmt.setString(1, bean.getName());
            stmt.setString(2, bean.getDescription());
            stmt.setString(3, bean.getActive());
            setInteger(stmt, 4, bean.getPrimaryKeyInteger());

            return stmt.executeUpdate();

        } finally {
            close(stmt);
        }
    }

    /**
     * Advances rs to its first row, so callers must pass a result set that has not been read yet;
     * returns null for a null or empty set. The variant key is always read. Its description is
     * read only when hasVariant is true, since only queries that alias variant_descr have that
     * column.
     */
    private static ProductBean initBean(ResultSet rs, boolean hasVariant)
            throws SQLException {

        if (rs == null)
            return null;

        if (!rs.next())
            return null;

        ProductBean bean = new ProductBean();

        bean.setPrimaryKey(getInteger(rs, "product"));
        bean.setName(rs.getString("name"));
        bean.setDescription(rs.getString("description"));
        bean.setActive(rs.getString("active"));

        bean.getVariantBean().setPrimaryKey(getInteger(rs, "variant"));

        if (hasVariant) {
            bean.getVariantBean().setDescr(rs.getString("variant_descr"));
        }

        return bean;
    }
}
