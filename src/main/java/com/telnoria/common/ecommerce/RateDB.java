/*
 * Loads rates and rate plans from ecommerce.rates. A plan is keyed by nvl(baserate, rate): a rate
 * with no base rate starts its own plan, and rates whose baserate points at it belong to that
 * plan. findRatePlans selects the plan keys for one site and product. For each plan, initRatePlan
 * calls findRates to load that plan's rates ordered by qtymin. For each rate, initRate loads the
 * base rate through findByPrimaryKey. So one plan query fans out into many more queries on the
 * same connection, each issued while the outer result set is still open.
 */
package com.telnoria.common.ecommerce;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.SQLQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class RateDB extends BaseDB
{
    /**
     * The trailing space lets "FROM" be appended directly. The column list must cover every column
     * that initRate reads.
     */
    private static final String ALL_FIELDS = "rate, siteproduct, valid_from, valid_thru, qtymin, qtymax, price, priority, baserate, enabled ";

    public RateDB()
    {
    }

    /**
     * Get rate instance for specific primary key
     * @param rate the rate primary key
     * @return a populated instance or null if not exists
     * @throws SQLException on DB error
     */
    public static Rate findByPrimaryKey(Connection con, Integer rate)
      throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = con.prepareStatement("SELECT " + ALL_FIELDS +
                                      "FROM   ecommerce.rates " +
                                      "WHERE  rate = ? ");
            setInteger(ps, 1, rate);
            rs = ps.executeQuery();
            // A missing key gives null rather than an exception.
            if (!rs.next()) {
                return null;
            }
            return initRate(rs, con);
        } finally {
            close(rs, ps);
        }
    }

    /**
     * Get the rate chain for base rate
     * @param baserate non-null
     * @return list of populated rate objects
     * @throws SQLException on DB error
     */
    public static List<Rate> findRates(Connection con, Integer baserate)
      throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Rate> rates;

        try {
            ps = con.prepareStatement("SELECT " + ALL_FIELDS +
                                      "FROM   ecommerce.rates " +
                                      "WHERE  nvl(baserate, rate) = ? " +
                                      "ORDER BY qtymin");
            setInteger(ps, 1, baserate);
            rs = ps.executeQuery();
            rates = new ArrayList<Rate>();
            while (rs.next()) {
                rates.add(initRate(rs, con));
            }
        } finally {
            close(rs, ps);
        }
        return rates;
    }


    /**
    * <p>
    * Get rate plans that are currently good, based on date and enabled
    * rules    .
    * <p>
    * Sort by priority. Rate plans without a designated priority are put last
    * <p>
    * Timestamps on RatePlan are truncated to minutes precision.
    */
    public static List<RatePlan> findRatePlans(Connection con,
                                               Integer product,
                                               Integer site,
                                               boolean includeExpired,
                                               boolean includeDisabled)
      throws SQLException
    {
        SQLQuery sql = new SQLQuery();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<RatePlan> plans;

        try {
            // Distinct applies to the whole row, not only the plan key. Rates in one plan that
            // differ in priority, enabled or validity times still give separate RatePlan entries.
            // Truncating the timestamps to minutes stops differences in seconds from splitting a
            // plan.
            sql.sel.add("distinct nvl(r.baserate, r.rate) rateplan, " +
                        "r.priority, r.enabled");
            sql.sel.add("trunc(valid_from, 'mi') valid_from, "
                        + "trunc(valid_thru, 'mi') valid_thru");
            sql.frm.add("ecommerce.rates r, ecommerce.siteproducts s");
            sql.whr.add("r.siteproduct = s.siteproduct");
            sql.whr.add("s.site = ?", site);
            sql.whr.add("s.product = ?", product);
            // With expired rates excluded, only rates whose window covers the current time remain.
            // A null valid_thru acts as open-ended, because nvl turns it into one day past now.
            sql.whr.addIf(!includeExpired, "systimestamp >= r.valid_from");
            sql.whr.addIf(!includeExpired, "systimestamp < nvl(r.valid_thru, systimestamp+1)");
            sql.whr.addIf(!includeDisabled, "r.enabled = 'y'");
            // Plans without a priority come after all plans that have one.
            sql.ord.add("r.priority nulls last");
        	ps = sql.getPreparedStatement(con);
        	rs = ps.executeQuery();
			plans = new ArrayList<RatePlan>();
			while (rs.next()) {
			    plans.add(initRatePlan(rs, con));
			}
        } finally {
            close(rs, ps);
        }

        return plans;
    }

    private static Rate initRate(ResultSet rs, Connection con) throws SQLException
    {
		 Rate r = new Rate();
		 r.setPrimaryKey(rs.getInt("rate"));
		 r.setSiteProduct(getInteger(rs, "siteproduct"));
		 r.setEnabled(getBoolean(rs, "enabled"));
		 r.setPriority(getInteger(rs, "priority"));
		 r.setPrice(getBigDecimal(rs, "price"));
		 r.setValidFrom(rs.getTimestamp("valid_from"));
		 r.setValidThru(rs.getTimestamp("valid_thru"));
		 r.setMinQuantity(getInteger(rs, "qtymin"));
         r.setMaxQuantity(getInteger(rs, "qtymax"));


		 Integer baserate = getInteger(rs, "baserate");
		 if (baserate != null) {
		     // This recurses through findByPrimaryKey, which calls initRate again. A base rate
		     // that has its own baserate is followed too, at one query per link.
		     r.setBaseRate(findByPrimaryKey(con, baserate));
		 }
		 return r;
    }

    private static RatePlan initRatePlan(ResultSet rs, Connection con)
      throws SQLException
    {
        RatePlan p = new RatePlan();
		p.setRatePlan(getInteger(rs, "rateplan"));
        p.setValidFrom(rs.getTimestamp("valid_from"));
        p.setValidThru(rs.getTimestamp("valid_thru"));
        p.setPriority(getInteger(rs, "priority"));
        p.setEnabled(getBoolean(rs, "enabled"));

		// This runs one more query per plan, and each rate it returns may run another for its base
		// rate.
		List<Rate> l = findRates(con, p.getRatePlan());
		p.setRates(l);
        return p;
    }
}
