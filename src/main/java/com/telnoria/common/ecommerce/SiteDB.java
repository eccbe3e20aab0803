/*
 * Reads sites from ecommerce.sites, either every row or one row by primary key. Both queries pass
 * each row through initSite. ProductDB.initSiteProduct uses findByPrimaryKey to attach the site to
 * each SiteProduct.
 */
package com.telnoria.common.ecommerce;

import com.telnoria.common.database.BaseDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class SiteDB extends BaseDB
{
    public SiteDB()
    {
    }

    /**
     *  Fetch all sites (without populating dependencies)
     * @return populated sites
     */
    public static List<Site> findAll(Connection con) throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Site> sites;
        try {
            // Sites are returned without dependencies, and there is no ORDER BY, so the list comes
            // back in whatever order the database returns.
            ps = con.prepareStatement("SELECT site, siteid, name, receipturi " +
                                      "                                         FROM   ecommerce.sites ");
            rs = ps.executeQuery();

            sites = new ArrayList<Site>();
            while (rs.next()) {
                sites.add(initSite(rs));
            }

        } finally {
            close(rs, ps);
        }
        return sites;
    }

    /**
     *  Load site
     * @throws java.sql.SQLException
     */
    public static Site findByPrimaryKey(Connection con, Integer id)
      throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Site s;
        try {
            ps = con.prepareStatement("SELECT site, siteid, name, receipturi " +
                                      "                                      FROM   ecommerce.sites " +
                                      "                                                                         WHERE  site = ? ");
            setInteger(ps, 1, id);
            rs = ps.executeQuery();

            if (!rs.next()) {
                // An unknown key gives null.
                return null;
            }
            s = initSite(rs);
        } finally {
            close(rs, ps);
        }
        return s;
    }

    /******************
     * Unmarshallers
     *****************/

    private static Site initSite(ResultSet rs) throws SQLException
    {
        // Maps the four columns that both SELECT statements list. Adding a column here means
        // adding it to both queries as well.
        Site s = new Site();
        s.setPrimaryKey(rs.getInt("site"));
        s.setSiteId(rs.getString("siteid"));
        s.setName(rs.getString("name"));
        s.setReceiptUri(rs.getString("receipturi"));
        return s;
    }


}
