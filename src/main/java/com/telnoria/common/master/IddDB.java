/*
 * Reads and writes rows of master.idds, each holding an international code, country, city code and
 * location. findAll and getIdd read the table directly, insert takes its key from a sequence, and
 * update and delete return the affected row count. findCallLocationsByBatch walks from a batch
 * through its telephone number set to the connection number formats and returns the idds those
 * formats connect from, keyed by priority. Every method closes its statements in finally, and
 * initBean maps rows, reading countryname only when asked.
 */
package com.telnoria.common.master;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.web.ResultHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;
import java.util.TreeMap;

public class IddDB extends BaseDB {
    public static ResultHelper findAll(Connection con) throws SQLException {
        ResultSet rs = null;
        PreparedStatement ps = null;

        try {
            ps = con.prepareStatement("select * from master.idds order by idd");
            rs = ps.executeQuery();
            // The ResultHelper is built while rs is still open; the finally block closes rs and ps
            // only after the return value is computed.
            return new ResultHelper(rs, null, null);
        } finally {
            close(rs);
            close(ps);
        }
    }

    public static IddBean getIdd(Connection con, Integer idd) throws SQLException {
        ResultSet rs = null;
        PreparedStatement ps = null;

        try {
            ps = con.prepareStatement("select * from master.idds where idd = ?");
            setInteger(ps, 1, idd);
            rs = ps.executeQuery();

            // A missing idd gives null rather than an exception.
            if (rs.next()) {
                return initBean(rs, false);
            }

            return null;
        } finally {
            close(rs);
            close(ps);
        }
    }

    public static Map<Integer, IddBean> findCallLocationsByBatch(Connection con, Integer batch) throws SQLException {
        Map<Integer, IddBean> locations = new TreeMap<Integer, IddBean>();
        ResultSet rs = null;
        PreparedStatement ps = null;

        // Only the first row without an idd is kept
        boolean iddWithCode = false;

        try {
            // Only set items with printorder above zero count; a format with a null toidd applies
            // to every number, and the (+) outer joins keep formats whose fromidd matches no idd,
            // labelled 'Anywhere' through NVL when no country row matches.
            ps = con.prepareStatement("select distinct i.idd, i.intlcode, i.citycode, i.country, i.location, c.priority, NVL(mc.country, 'Anywhere') countryname from calib.batches b, master.telnumsetitems ti, master.telnums t, master.conntelnumfmts c, master.telnumformats f, master.idds i, master.countries mc where b.batch = ? and b.telnumset = ti.telnumset and ti.printorder > 0 and ti.telnum = t.telnum and (t.idd = c.toidd or c.toidd IS NULL) and c.telnumformat = f.telnumformat and c.fromidd = i.idd(+) and i.country = mc.code(+) order by c.priority");
            setInteger(ps, 1, batch);
            rs = ps.executeQuery();

            while (rs.next()) {
                if (empty(getInteger(rs, "idd"))) {
                    if (iddWithCode) {
                        continue;
                    }

                    iddWithCode = true;
                }

                // The TreeMap orders entries by ascending priority; a later row with an equal
                // priority replaces the earlier one.
                locations.put(getInteger(rs, "priority"), initBean(rs, true));
            }
        } finally {
            close(rs);
            close(ps);
        }

        return locations;
    }

    public static int delete(Connection con, Integer idd) throws SQLException {
        PreparedStatement ps = null;

        try {
            ps = con.prepareStatement("delete from master.idds WHERE idd = ?");
            setInteger(ps, 1, idd);
            return ps.executeUpdate();
        } finally {
            close(ps);
        }
    }

    public static int insert(Connection con, IddBean bean) throws SQLException {
        CallableStatement cs = null;

        try {
            // A PL/SQL block lets RETURNING hand the sequence-generated idd back through out
            // parameter 5, which is then stored in the bean and returned.
            cs = con.prepareCall("BEGIN insert into master.idds(idd, intlcode, country, citycode, location) values(master.seq_idd.nextval,?,?,?,?) RETURNING idd INTO ? ; END;");

            cs.setString(1, bean.getIntlCode());
            cs.setString(2, bean.getCountry());
            cs.setString(3, bean.getCityCode());
            cs.setString(4, bean.getLocation());
            cs.registerOutParameter(5, Types.INTEGER);
            cs.execute();

            bean.setPrimaryKey(cs.getInt(5));

            return bean.getPrimaryKeyInteger();
        } finally {
            close(cs);
        }
    }

    public static int update(Connection con, IddBean bean) throws SQLException {
        PreparedStatement ps = null;

        try {
            ps = con.prepareStatement("update master.idds set intlcode = ?, country = ?, citycode = ?, location = ? WHERE idd = ?");
            ps.setString(1, bean.getIntlCode());
            ps.setString(2, bean.getCountry());
            ps.setString(3, bean.getCityCode());
            ps.setString(4, bean.getLocation());
            setInteger(ps, 5, bean.getPrimaryKeyInteger());

            // Returns 0 when no row has the bean's key.
            return ps.executeUpdate();
        } finally {
            close(ps);
        }
    }

    private static IddBean initBean(ResultSet rs, boolean countryName) throws SQLException {
        IddBean bean = new IddBean();
        bean.setPrimaryKey(getInteger(rs, "idd"));
        bean.setIntlCode(rs.getString("intlcode"));
        bean.setCountry(rs.getString("country"));
        bean.setCityCode(rs.getString("citycode"));
        bean.setLocation(rs.getString("location"));

        // Only the batch query selects countryname; getIdd passes false because asking JDBC for a
        // column the result lacks throws SQLException.
        if (countryName) {
            bean.setCountryName(rs.getString("countryname"));
        }

        return bean;
    }
}
