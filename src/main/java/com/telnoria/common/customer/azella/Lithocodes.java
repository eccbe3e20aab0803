/*
 * Looks up a lithocode together with its exam link for a given platform, and records a lithocode's
 * tin. get joins lithocodes to examlithos and exams, takes the first matching row and maps it
 * through initBean in complete mode.
 */
package com.telnoria.common.customer.azella;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.SQLQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class Lithocodes extends BaseDB {
    // Lithocodes -------------------------------------------------------------

    public static Lithocode get(final Connection con, final Long lithocode, final String platform)
        throws SQLException
    {
        final SQLQuery qry = new SQLQuery();
        qry.sel.add("lc.lithocode, lc.type, el.batch, el.readinglist, el.variant, e.exam, e.stage, e.form, e.platform");
        qry.frm.add("customer.azella_lithocodes lc, customer.azella_examlithos el, customer.azella_exams e");
        qry.whr.add("lc.lithocode = el.lithocode");
        qry.whr.add("el.exam = e.exam");
        qry.whr.add("lc.lithocode = ?", lithocode);
        // An exam with a null platform matches any requested platform, so a lithocode linked to
        // both a platform-specific exam and a null-platform exam returns two rows, and only the
        // first is used.
        qry.whr.add("(e.platform = ? or e.platform is null)", platform);

        try {
            final ResultSet rs = qry.executeStatement(con);
            if (rs.next())
                return initBean(rs, true);
            else
                return null;
        }
        finally {
            qry.close();
        }
    }

    // Other ------------------------------------------------------------------

    public static void insertLithoTin(final Connection con, final Long lithocode, final Long tin)
        throws SQLException
    {
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement("insert into customer.azella_lithotins (lithocode, tin) values (?, ?)");
            // setLong unboxes both arguments, so a null lithocode or tin throws
            // NullPointerException before the insert runs; the statement is closed in finally, and
            // committing is left to the connection's transaction settings.
            stmt.setLong(1, lithocode);
            stmt.setLong(2, tin);
            stmt.executeUpdate();
        }
        finally {
            close(stmt);
        }
    }

    // Utility ----------------------------------------------------------------

    private static Lithocode initBean(final ResultSet rs, final boolean complete)
        throws SQLException {
        final Lithocode bean = new Lithocode();
        bean.setPrimaryKey(getLong(rs, "lithocode"));

        bean.setType(rs.getString("type"));

        // With complete false, only the key and type are set and the link fields stay null.
        if (complete) {
            bean.setBatch(getLong(rs, "batch"));
            bean.setExam(getLong(rs, "exam"));
            bean.setReadingList(getLong(rs, "readinglist"));
            bean.setType(rs.getString("type"));
            bean.setVariant(getLong(rs, "variant"));
        }

        return bean;
    }
}
