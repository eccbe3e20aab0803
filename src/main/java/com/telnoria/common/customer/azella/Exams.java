/*
 * Reads a single exam from customer.azella_exams by key and maps its stage, form and platform onto
 * an Exam bean, returning null when no row matches.
 */
package com.telnoria.common.customer.azella;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.SQLQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class Exams extends BaseDB {
    // Exams ------------------------------------------------------------------

    public static Exam get(final Connection con, final Long exam)
        throws SQLException
    {
        final SQLQuery qry = new SQLQuery();
        qry.sel.add("*");
        qry.frm.add("customer.azella_exams");
        qry.whr.add("exam = ?", exam);

        try {
            final ResultSet rs = qry.executeStatement(con);
            // Only the first row is read, and the query is closed in finally whether a bean, null
            // or an exception results.
            if (rs.next())
                return initBean(rs);
            else
                return null;
        }
        finally {
            qry.close();
        }
    }

    // Utility ----------------------------------------------------------------

    private static Exam initBean(final ResultSet rs)
        throws SQLException
    {
        final Exam bean = new Exam();
        // The key is read with getLong to match the Long cast in Exam.getExam.
        bean.setPrimaryKey(getLong(rs, "exam"));

        bean.setStage(getInteger(rs, "stage"));
        bean.setForm(rs.getString("form"));
        bean.setPlatform(rs.getString("platform"));

        return bean;
    }
}
