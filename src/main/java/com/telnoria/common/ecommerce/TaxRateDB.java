/*
 * Looks up a tax rate by postal code in ecommerce.taxrates and maps the row into a TaxRate bean,
 * including its validity dates.
 */
package com.telnoria.common.ecommerce;

import com.telnoria.common.database.BaseDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TaxRateDB extends BaseDB
{

	public static TaxRate getTaxRateByZipCode(Connection con, String zipcode)
            throws SQLException
    {
		PreparedStatement ps = null;
	    ResultSet rs = null;
	    TaxRate t;
        try {
            ps = con.prepareStatement("SELECT t.taxrate, t.postalcode, t.locality, t.county, t.rate, t.valid_from, t.valid_thru " +
                                      "  FROM  ecommerce.taxrates t " +
                                      "                                                                        WHERE t.postalcode = ? ");
            ps.setString(1, zipcode);
            rs = ps.executeQuery();
            // Returns null when no row matches. Only the first row is mapped, and the validity
            // dates are not filtered here. If several rows share a postal code, which one is
            // returned depends on the order the database returns them in.
            if (!rs.next()) {
                return null;
            }
            t = initBean(rs);
        } finally {
            close(rs, ps);
        }
        return t;
    }

    private static TaxRate initBean(ResultSet rs) throws SQLException
    {
        TaxRate t = new TaxRate();
        t.setPrimaryKey(rs.getInt("taxrate"));
        t.setPostalCode(rs.getString("postalcode"));
        t.setCounty(rs.getString("county"));
        t.setLocality(rs.getString("locality"));
        t.setRate(rs.getBigDecimal("rate"));
        t.setValidFrom(rs.getTimestamp("valid_from"));
        t.setValidThru(rs.getTimestamp("valid_thru"));
        return t;
    }
}
