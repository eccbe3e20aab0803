/*
 * Reads telephone numbers from the master and calib tables, either as formatted text or as result
 * sets. findByBatch joins a batch's number set with the format rules for the caller's IDD. It
 * keeps one row per number and passes that row to formatPhoneNumber, which expands a %-template
 * against the row's codes and digits. search and findTelnumsByTelserver hand a stored-procedure
 * cursor or a join result to ResultHelper. Each of the three query methods closes its statement in
 * a finally block.
 */
package com.telnoria.common.master;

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
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public final class TelnumDB extends BaseDB {

    /**
     * Returns the formatted phone numbers for the given batch, in print order.
     */
    public static Collection<String> findByBatch(Connection connection, Integer batchKey, Integer fromIdd)
        throws SQLException {

        Collection<String> telNums = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            // A rule with a null toidd applies to every destination IDD, and one with a null
            // fromidd applies to every caller. Because c.fromidd = ? is never true for a null
            // fromIdd, a null argument leaves only the wildcard rules. printorder > 0 drops
            // numbers hidden from print.
            final String sql =
                "SELECT t.telnum, i.intlcode, i.citycode, t.stdfmt, f.format, " +
                "  c.priority, ti.printorder " +
                "FROM calib.batches b, master.telnumsetitems ti, master.telnums t, " +
                "  master.conntelnumfmts c, master.telnumformats f, master.idds i " +
                "WHERE batch = ? AND b.telnumset = ti.telnumset AND " +
                "  ti.printorder > 0 AND " +
                "  ti.telnum = t.telnum AND (t.idd = c.toidd OR c.toidd IS NULL) AND " +
                "  c.telnumformat = f.telnumformat AND i.idd = t.idd AND " +
                "  (c.fromidd = ? OR c.fromidd IS NULL) " +
                "ORDER BY ti.printorder, t.telnum, c.priority";

            preparedStatement = connection.prepareStatement(sql);

            setInteger(preparedStatement, 1, batchKey);
            setInteger(preparedStatement, 2, fromIdd);

            resultSet = preparedStatement.executeQuery();

            telNums = new ArrayList<String>();
            // telnums can be many-many (multiple formats), but we only want
            // the lowest-priority one (already sorted order in query)
            HashSet<String> seenTelNums = new HashSet<String>();

            while (resultSet.next()) {
                // HashSet.add returns false for a telnum already taken. If rows for 555 come with
                // priority 1 and then priority 3, only the priority-1 format is used.
                if (seenTelNums.add(resultSet.getString("telnum"))) {
                    // haven't seen this number before
                    telNums.add(formatPhoneNumber(resultSet));
                }
            }

        } finally {
            close(preparedStatement);
        }
        return telNums;
    }

    /**
     * Copies ordinary characters and expands codes: %i gives intlcode, %c gives citycode, %n gives
     * the unused rest of stdfmt, and %<digits>n gives the next that many stdfmt characters. ni
     * counts the stdfmt characters already used. Format "+%i (%c) %3n-%n" with 1, 212 and 5551234
     * gives "+1 (212) 555-1234".
     */
    private static final String formatPhoneNumber(ResultSet telNumResultSet)
        throws SQLException {

        final String format = telNumResultSet.getString("format");
        final String intlCode = telNumResultSet.getString("intlcode");
        final String cityCode = telNumResultSet.getString("citycode");
        final String stdfmt = telNumResultSet.getString("stdfmt");

        final StringBuffer number = new StringBuffer();
        int pi;
        int ni = 0;

        for (pi = 0; pi < format.length(); pi++) {
            if (format.charAt(pi) != '%') {
                number.append(format.charAt(pi));

            } else {
                // Steps past the % to the code letter; the continue statements inside the switch
                // resume the outer for loop.
                pi++;
                switch (format.charAt(pi)) {
                    case 'i':
                        number.append(intlCode);
                        continue;
                    case 'c':
                        number.append(cityCode);
                        continue;
                    case 'n':
                        number.append(stdfmt.substring(ni, stdfmt.length()));
                        continue;
                }

                // replace the pieces of the native fmt as needed
                if ("123456789".indexOf(format.charAt(pi)) == -1) {
                    throw new SQLException("Unknown telephone format: " + format.charAt(pi));
                }

                int epi;
                // Scans to the terminating n so that counts of several digits work.
                for (epi = pi; epi < format.length(); epi++) {
                    if (format.charAt(epi) == 'n') {
                        break;
                    }
                }
                // terminating 'n' could be messed up, but can't have % w/o terminating n
                int newNi = Integer.parseInt(format.substring(pi, epi)) + ni;
                number.append(stdfmt.substring(ni, newNi < stdfmt.length() ? newNi : stdfmt.length()));
                // Leaves pi on the n, so the loop's pi++ resumes after it.
                pi = epi;
                ni = newNi < stdfmt.length() ? newNi : stdfmt.length();
            }
        }

        return number.toString();
    }

    public static ResultHelper search(Connection connection, PagingContext paging, SortingContext sorting, Integer iddKey)
        throws SQLException {
        CallableStatement statement = null;
        try {
            String sql = "{call omi.search_telnums (?, ?, ?, ?, ?, ?)}";
            statement = connection.prepareCall(sql);

            // result cursor (Oracle cursor type -10); sort column and order are in/out
            statement.registerOutParameter(1, -10);
            statement.registerOutParameter(2, Types.VARCHAR);
            statement.setString(2, sorting.getSortColumn());
            statement.registerOutParameter(3, Types.VARCHAR);
            statement.setString(3, sorting.getOrder());
            // Paging bounds and the IDD filter fill positions 4 to 6, and ResultHelper is built
            // from the executed statement before the finally block closes it.
            setInteger(statement, 4, paging.getFirst());
            setInteger(statement, 5, paging.getMax());
            setInteger(statement, 6, iddKey);

            statement.execute();

            return new ResultHelper(statement, paging, sorting);
        } finally {
            close(statement);
        }
    }

    public static ResultHelper findTelnumsByTelserver(Connection connection, Integer telServer)
        throws SQLException {
        ResultSet rs = null;
        PreparedStatement preparedStatement = null;
        try {
            // totel joins intlcode, citycode and stdfmt with dots and drops the city part when
            // citycode is null: 44, 20 and 71234567 give 44.20.71234567, while 44, null and
            // 71234567 give 44.71234567. Routes of type 'port' are skipped. DISTINCT still lists a
            // number once per route type.
            String sql =
                "SELECT distinct tt.telnum, " +
                "       ti.intlcode || " +
                "       decode(ti.citycode,null,'.','.'||ti.citycode||'.') || " +
                "       tt.stdfmt totel, " +
                "       ti.country, " +
                "       r.routetype " +
                "FROM   master.telnums tt, " +
                "       master.idds ti, " +
                "       master.phoneroutes r, " +
                "       master.telnums ft, " +
                "       master.idds fi " +
                "WHERE  tt.telnum in " +
                "           (SELECT telnum " +
                "            FROM   calib.sat_telnums " +
                "            WHERE  telserver = ?) AND " +
                "       tt.idd = ti.idd AND " +
                "       tt.telnum = r.totelnum AND " +
                "       r.fromtelnum = ft.telnum AND " +
                "       r.routetype != 'port' AND " +
                "       ft.idd = fi.idd " +
                "ORDER BY totel ";

            preparedStatement = connection.prepareStatement(sql);
            setInteger(preparedStatement, 1, telServer);

            rs = preparedStatement.executeQuery();
            return new ResultHelper(rs, null, null);
        } finally {
            close(rs);
            close(preparedStatement);
        }
    }
}
