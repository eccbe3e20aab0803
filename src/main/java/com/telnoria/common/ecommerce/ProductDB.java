package com.telnoria.common.ecommerce;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static finders for products, their site links, repository locations and rates. Every method uses
 * the caller's connection and never closes it.
 */
public final class ProductDB extends BaseDB
{


    public ProductDB()
    {
    }

    /**
     *  Fetch all products
     */
    public static List<Product> findAll(Connection con) throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Product> products;

        try {
            // There is no WHERE or ORDER BY, so disabled products are included and rows come in
            // whatever order the database returns. An empty table gives an empty list, never null.
            ps = con.prepareStatement("SELECT product, code, descr, enabled " +
                                      "FROM   ecommerce.products ");
            rs = ps.executeQuery();

            products = new ArrayList<Product>();
            while (rs.next()) {
                products.add(initProduct(rs));
            }

        } finally {
            close(rs, ps);
        }
        return products;
    }


    /**
     * Load product by primary key
     * @param con non-null
     * @param product product primary key
     * @return populated Product bean or null
     * @throws SQLException on data error
     */
    public static Product findByPrimaryKey(Connection con, Integer product)
      throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = con.prepareStatement("SELECT product, code, descr, enabled " +
                         "FROM   ecommerce.products " +
                         "WHERE  product = ? ");
            setInteger(ps, 1, product);
            rs = ps.executeQuery();

            // A missing key returns null rather than throwing, so callers must check.
            if (!rs.next()) {
                return null;
            }

            Product p = initProduct(rs);
            return p;

        } finally {
            close(rs, ps);
        }
    }

    /**
     *  Load product by code
     * @param con non-null
     * @param code product code
     * @return populated Product bean or null
     * @throws SQLException on data error
     */
    public static Product findByCode(Connection con, String code)
      throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = con.prepareStatement("SELECT product, code, descr, enabled " +
                         "FROM   ecommerce.products " +
                         "WHERE  code = ? ");
            // The code is bound as a plain string, so a null code compares as SQL NULL, matches
            // nothing and gives a null result.
            ps.setString(1, code);
            rs = ps.executeQuery();

            // If several products share a code, only the first row is used. With no ORDER BY,
            // which row comes first is not fixed.
            if (!rs.next()) {
                return null;
            }

            Product p = initProduct(rs);
            return p;

        } finally {
            close(rs, ps);
        }
    }

    /**
     * Return list of sites (departments) where product is enabled
     * @param con non-null
     * @param productId product foreign key
     * @param ctx options ("expired" and "disabled" rate plan inclusion)
     * @return list of sites where available
     * @throws SQLException on data error
     */
    public static List<SiteProduct> findSiteProducts(Connection con,
                                                     Integer productId,
                                                     Map<String,Object> ctx)
      throws SQLException
    {
        SQLQuery q = new SQLQuery();
        q.sel.add("siteproduct, site, product, enabled");
        q.frm.add("ecommerce.siteproducts");
        q.whr.add("product = ?", productId);
        // Only enabled site links are returned whatever ctx holds. ctx only decides which rate
        // plans each link carries.
        q.whr.add("enabled = 'y'");
        q.ord.add("site");

        ResultSet rs;
        List<SiteProduct> siteProducts;

        try {
            rs = q.executeStatement(con);
            siteProducts = new ArrayList<SiteProduct>();
            while (rs.next()) {
                // Each row runs further queries for its site and its rate plans, so the cost grows
                // with the number of sites.
                siteProducts.add(initSiteProduct(rs, con, ctx));
            }
        } finally {
            q.close();
        }

        return siteProducts;
    }

    public static List<ProductRepository> getProductRepositories(Connection con,
                                                           Integer productId)
      throws SQLException
    {
        ResultSet rs;
        SQLQuery sql = new SQLQuery();
        // These aliases, plus productrepository, product, repository and enabled from pr.*, are
        // the exact names initProductRepository reads. Renaming one here breaks it.
        sql.sel.add("pr.*, r.notes repository_notes, " +
                    "t.telnumset, t.locname telnumset_locname, " +
                    "t.descr telnumset_descr");
        sql.frm.add("ecommerce.productrepositories pr, " +
                    "calib.repositories_v r, " +
                    "master.telnumsets t");
        // These are inner joins, so a product repository whose repository or telnumset has no
        // matching row is left out.
        sql.whr.add("pr.repository = r.repository");
        sql.whr.add("r.telnumset = t.telnumset");
        sql.whr.add("pr.product = ?", productId);
        // Sorted by location name ignoring case, e.g. "austin" before "Boston".
        sql.ord.add("lower(r.locname)");

        List<ProductRepository> l;
        try {
            l = new ArrayList<ProductRepository>();
            rs = sql.executeStatement(con);
            while (rs.next()) {
                l.add(initProductRepository(rs));
            }
        } finally {
            sql.close();
        }
        return l;
    }


    /**
     * Search parameters as follows: (any of which optional)
     *
     * product: primary key of specific product
     * site: limit products available in a specific department
     * code: substring of code, case-insensitive
     * descr: substring of product description, case-insensitive
     * enabled: enabled status of the product
     *
     * @param con A valid connection
     * @param ctx paging context
     * @param sorting sorting context
     * @param productId restrict search to specific product
     * @param site restrict search to available products in a specific department
     * @param code search criteria
     * @param descr search criteria
     * @param enabled if provided, limit searches to products with this status

     * @return requested rows and a paging controller
     */
    public static Data search(Connection con,
                              PagingContext ctx,
                              SortingContext sorting,
                              Integer productId,
                              Integer site,
                              String code,
                              String descr,
                              String enabled)
      throws SQLException
    {
        SQLQuery q = new SQLQuery(sorting, ctx);
        // This decode must stay identical to the one in the GROUP BY below, because Oracle
        // requires every non-aggregated select expression to be grouped.
        q.sel.add("p.product, p.code, p.descr, decode(p.enabled, 'y', " +
                "'Enabled', 'Disabled') status");
        // Joining both locations and sites to one product multiplies rows (2 locations × 3 sites
        // gives 6), so distinct is needed to list each name once.
        q.sel.add("trim(csv(distinct ' '||r.locname)) locations");
        q.sel.add("trim(csv(distinct ' '||s.name)) sites");
        q.frm.add("ecommerce.products p, ecommerce.productrepositories t, " +
                "calib.repositories_v r");
        q.frm.add("ecommerce.siteproducts d, ecommerce.sites s");

        q.whr.add("p.product = t.product (+)");
        q.whr.add("t.repository = r.repository (+)");
        // The (+) keeps the enabled test inside the outer join. Without it, products with no
        // enabled repository would vanish instead of showing an empty locations column. The same
        // applies to d.enabled below.
        q.whr.add("t.enabled(+) = 'y'");
        q.whr.add("p.product = d.product (+)");
        q.whr.add("d.site = s.site (+)");
        q.whr.add("d.enabled(+) = 'y'");
        q.whr.add("p.product = ?", productId);
        // instr is used instead of LIKE, so % and _ in the input match literally rather than as
        // wildcards.
        q.whr.add("instr(lower(p.code), lower(?)) > 0", code);
        q.whr.add("instr(lower(p.descr), lower(?)) > 0", descr);
        q.whr.add("p.enabled = ?", enabled);
        // The site filter uses exists rather than the joined d rows. That way the sites column
        // still lists every enabled site of the product, not just the one searched for.
        q.whr.add("exists (" +
                  "  select 1" +
                  "   from   ecommerce.siteproducts" +
                  "   where  product = p.product" +
                  "   and    site = ?" +
                  "   and    enabled = 'y' )", site);
        q.grp.add("p.product, p.code, p.descr, " +
                  "decode(p.enabled, 'y', 'Enabled', 'Disabled')");

        return q.executeQuery(con);
    }


    /**
     * Get all products (standard rates) mapped by code, available for
     * the provided site (department)
     *
     * Associated with each product are all enabled repository locations
     * where the product is available.
     *
     * @param con valid connections
     * @param site department (site)
     * @return map of all associated products, with maps to repositories
     * @throws SQLException on DB error
     */
    public static Map<String, Product> getProducts(Connection con,
                                                  Integer site)
      throws SQLException
    {
        Map<String,Product> map = new HashMap<String, Product>();
        Product p;
        // Each row carries the product, its rate for a quantity of one, and a nested cursor of its
        // locations.
        Data d = findProductsBySite(con, site);
        if (!d.isEmpty()) {
            while (d.next()) {
                p = new Product();
                p.setPrimaryKey(d.getInteger("product"));
                p.setCode(d.getString("code"));
                p.setDescr(d.getString("descr"));

                // standard rate for a quantity of one
                Rate rate = new Rate();
                rate.setPrimaryKey(d.getInteger("rate"));
                rate.setPrice(d.getBigDecimal("price"));
                p.setRate(rate);

                // fetch repository locations for this product
                Data l = d.getCursorData("locations_csr");
                // When there are no locations, the repository list is left unset rather than set
                // to an empty list.
                if (!l.isEmpty()) {
                    List<ProductRepository> repos = new ArrayList<ProductRepository>();

                    while (l.next()) {
                        repos.add(new ProductRepository(l.getInteger("productrepository"),
                                                        p.getPrimaryKeyInteger(),
                                                        l.getInteger("repository"),
                                                        l.getString("locname")));
                    }
                    p.setProductRepositories(repos);
                }

                // The map is keyed by code, so if two products share a code the later row replaces
                // the earlier one.
                map.put(p.getCode(), p);
            }
        }

        return map;
    }


    /**
     * Products enabled for a site with their standard rate and a cursor
     * of enabled repository locations.
     */
    public static Data findProductsBySite(Connection con, Integer site)
      throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // The site is bound twice: once for the site filter and once for ecommerce.get_rate. A
            // product for which get_rate matches no rates row is left out.
            ps = con.prepareStatement("select   p.product, p.code, p.descr, t.rate, t.price, null baseprice, " +
                                      "                      cursor ( " +
                                      "                                                                                           select  pr.productrepository, cr.repository, cr.locname " +
                                      "                                            from    ecommerce.productrepositories pr, calib.repositories_v cr " +
                                      "                                  where   pr.product = p.product " +
                                      "                                                                     and     cr.repository = pr.repository " +
                                      "                                                              and     cr.locname is not null " +
                                      "                                                                     and     pr.enabled = 'y' " +
                                      "                                                                           order by lower(cr.locname) " +
                                      "                                                                         ) locations_csr " +
                                      "                                                                                    from     ecommerce.siteproducts sp, ecommerce.products p, ecommerce.rates t " +
                                      "                        where    sp.site = ? " +
                                      "                                                                               and      sp.enabled = 'y' " +
                                      "                                                                          and      sp.product = p.product " +
                                      "                                                                    and      t.rate = ecommerce.get_rate(?, p.product, 1) ");
            // setInt unboxes its argument, so a null site throws NullPointerException before the
            // query runs.
            ps.setInt(1, site);
            ps.setInt(2, site);
            rs = ps.executeQuery();
            // The GenericData is built before the finally block closes rs and ps. Building it
            // afterwards would hand it a closed result set.
            return new GenericData(rs);
        } finally {
            close(rs);
            close(ps);
        }
     }

    /**
     * Return a rate based on quantity requested and taking into account
     * rates with quantity ranges.
     *
     * @param con open connection
     * @param site department foreign key
     * @param product product foreign key
     * @param qty quantity
     * @return Rate object or null if not exists
     * @throws SQLException on data error
     */
    public static Rate findQuantityRate(Connection con,
                                        Integer site,
                                        Integer product,
                                        Integer qty)
      throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // The outer join keeps rates that have no base rate; for those, the baserate and
            // baseprice columns are NULL.
            ps = con.prepareStatement("                                                                                     select   r.rate, r.price, br.rate baserate, br.price baseprice " +
                                      "                              from     ecommerce.rates r, ecommerce.rates br " +
                                      "                                              where    r.rate = ecommerce.get_rate(?, ?, ?) " +
                                      "                                               and      r.baserate = br.rate (+) " +
                                      "                                                           ");
            // All three arguments are unboxed, so a null site, product or qty throws
            // NullPointerException.
            ps.setInt(1, site);
            ps.setInt(2, product);
            ps.setInt(3, qty);
            rs = ps.executeQuery();

            // For a NULL base rate, getInt returns 0 and getBigDecimal returns null, so a baserate
            // of 0 means none. When no rates row matches, null is returned.
            return (rs.next()) ? new Rate(rs.getInt("rate"),
                                          rs.getBigDecimal("price"),
                                          rs.getInt("baserate"),
                                          rs.getBigDecimal("baseprice")) : null;

        } finally {
            close(rs);
            close(ps);
        }
    }


    /******************
     * Unmarshallers ***
     *****************/


    private static Product initProduct(ResultSet rs) throws SQLException
    {
        Product p = new Product();
        // getInt maps a SQL NULL to 0.
        p.setPrimaryKey(rs.getInt("product"));
        p.setCode(rs.getString("code"));
        p.setDescr(rs.getString("descr"));
        p.setEnabled(getBoolean(rs, "enabled"));
        return p;
    }

    private static ProductRepository initProductRepository(ResultSet rs)
      throws SQLException
    {
        ProductRepository pr = new ProductRepository();
        pr.setPrimaryKey(rs.getInt("productrepository"));
        pr.setProduct(rs.getInt("product"));
        pr.setRepository(rs.getInt("repository"));
        pr.setEnabled(rs.getString("enabled"));
        pr.setLocationName(rs.getString("telnumset_locname"));
        pr.setRepositoryNotes(rs.getString("repository_notes"));
        pr.setTelnumset(rs.getInt("telnumset"));
        pr.setTelnumsetDescr(rs.getString("telnumset_descr"));
        return pr;
    }

    private static SiteProduct initSiteProduct(ResultSet rs,
                                               Connection con,
                                               Map<String, Object> ctx)
      throws SQLException
    {
        SiteProduct sp = new SiteProduct();
        sp.setPrimaryKey(getInteger(rs, "siteproduct"));
        sp.setProduct(getInteger(rs, "product"));
        sp.setEnabled(getBoolean(rs, "enabled"));

        // fetch site
        Integer siteFK = getInteger(rs, "site");
        // With a null site the Site is left unset, but rate plans are still loaded with that null
        // site.
        if (siteFK != null) {
            sp.setSite(SiteDB.findByPrimaryKey(con, siteFK));
        }

        // When ctx or a key is absent, only current, enabled rate plans are loaded.
        boolean inclExpired = false;
        boolean inclDisabled = false;
        if (ctx != null) {
            if (ctx.containsKey("expired")) {
                // Each value must be a Boolean. A key mapped to null throws NullPointerException
                // on unboxing, and any other type throws ClassCastException.
                inclExpired = (Boolean)ctx.get("expired");
            }
            if (ctx.containsKey("disabled")) {
                inclDisabled = (Boolean)ctx.get("disabled");
            }
        }

        sp.setRatePlans(RateDB.findRatePlans(con,
                                             sp.getProduct(),
                                             getInteger(rs, "site"),
                                             inclExpired,
                                             inclDisabled));
        return sp;
    }
}
