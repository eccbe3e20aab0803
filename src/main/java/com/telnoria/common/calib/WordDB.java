package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Static queries on calib.words, all run on the caller's connection.
 */
public final class WordDB extends BaseDB {

    /**
     * Retrieves a list of distinct offline max. revision numbers from records
     * in the calib.words table for the given dict.
     * @param connection
     * @param dict The dict to look up.
     * @return A ResultsHelper consisting of the distinct max. revisions.
     */
    public static ResultHelper findDistinctMaxRevisions(
            final Connection connection,
            final Integer dict) throws SQLException {
        ResultSet rs = null;
        PreparedStatement stmt = null;

        try {
            // nvl turns a null maxrevision into -1, so the null group shows up in the list as -1.
            // Passing that -1 back to search as maxRevision selects "maxrevision is null".
            stmt = connection.prepareStatement(
                "select distinct nvl(maxrevision, -1) maxrevision "
                    + "from "
                    + "calib.words where dict = ? ");
            WordDB.setInteger(stmt, 1, dict);
            rs = stmt.executeQuery();
            return new ResultHelper(rs, null, null);
        } finally {
            WordDB.close(rs);
            WordDB.close(stmt);
        }
    }

    /**
     * Retrieves a list of distinct offline software revision numbers from records
     * in the calib.words table for the given dict.
     * @param connection
     * @param dict The dict to look up.
     * @return A ResultsHelper consisting of the distinct software revisions.
     */
    public static ResultHelper findDistinctSwRevisions(
            final Connection connection,
            final Integer dict) throws SQLException {
        ResultSet rs = null;
        PreparedStatement stmt = null;

        try {
            // As above, a null swrevision is listed as -1, which search reads as "swrevision is
            // null".
            stmt = connection.prepareStatement(
                "select distinct nvl(swrevision, -1) swrevision "
                    + "from "
                    + "calib.words where dict = ? ");
            WordDB.setInteger(stmt, 1, dict);
            rs = stmt.executeQuery();
            return new ResultHelper(rs, null, null);
        } finally {
            WordDB.close(rs);
            WordDB.close(stmt);
        }
    }

    /*
     * search
     * @param connection The connection to query with.
     * @param pagingContext Data used to determine the paging of the results. 
     * @param sortingContext Data used to determine the sorting order of the 
     * results.
     * @param wordPrefix An integer holding the word prefix. 
     * @param dict An integer representing a dict, NULL if not specified. 
     * @param swRevision An integer representing a software revision, if -1,
     *  then NULL swrevisions will be fetched. 
     * @param text A string holding a text for retrieving the words. 
     * @param hmms A string holding a hmm value. NULL if not to be 
     * used. 
     * @param maxRevision An Integer representing the max. revision. -1 for 
     * NULL values.
     * @return A ResultHelper containing information about the 
     * calib.words records found.
     */
    public static ResultHelper search(Connection connection,
            PagingContext pagingContext,
            SortingContext sortingContext,
            Integer wordPrefix, Integer dict,
            Integer swRevision, String text, String hmms,
            Integer maxRevision) throws SQLException {

        ResultSet rs = null;
        PreparedStatement stmt = null;

        try {
            // Values are added in the same order their ? placeholders are appended, because
            // populateStatement binds them by position.
            Vector params = new Vector();
            boolean hasFirstWhereBeenUsed = false;
            String sql = "select * from calib.words ";

            if (wordPrefix != null) {
                // This replaces the base query rather than appending to it, since it is always the
                // first condition. A prefix of 12 binds "12%", matching words that start with
                // "12".
                sql = "select * from calib.words "
                    + "where word like ? ";
                params.add(wordPrefix.toString() + "%");
                hasFirstWhereBeenUsed = true;
            }

            if (dict != null) {
                sql = sql
                    + (hasFirstWhereBeenUsed
                    ? "and "
                    : "where ")
                    + "dict = ? ";
                params.add(dict.toString());
                hasFirstWhereBeenUsed = true;
            }

            // A -1 here means "swrevision is null" and binds no parameter, so params gets nothing
            // in that branch.
            if (swRevision != null) {
                sql = sql
                    + (hasFirstWhereBeenUsed
                    ? "and "
                    : "where ");
                if (-1 == swRevision.intValue()) {
                    sql += "swrevision is null ";	
                } else {
                    sql += "swrevision = ? ";
                    params.add(swRevision);
                }
                hasFirstWhereBeenUsed = true;
            }

            // instr on lowercased values gives a case-insensitive substring match. The text is not
            // a LIKE pattern, so % and _ are matched literally.
            if (text != null) {
                sql = sql
                    + (hasFirstWhereBeenUsed
                    ? "and "
                    : "where ")
                    + "instr(lower(text), lower(?)) > 0 ";
                params.add(text);
                hasFirstWhereBeenUsed = true;
            }

            if (hmms != null) {
                sql = sql
                    + (hasFirstWhereBeenUsed
                    ? "and "
                    : "where ")
                    + "instr(lower(hmms), lower(?)) > 0 ";
                params.add(hmms);
                hasFirstWhereBeenUsed = true;
            }

            // This is the last filter, so the where/and flag is not updated after it; a -1 selects
            // null rows and adds no parameter.
            if (maxRevision != null) {
                sql = sql
                    + (hasFirstWhereBeenUsed
                    ? "and "
                    : "where ");
                if (-1 == maxRevision.intValue()) {
                    sql += "maxrevision is null ";
                } else {
                    sql += "maxrevision = ? ";
                    params.add(maxRevision);
                }
            }

            // The sorting clause must be appended before buildPagingStatement receives the
            // finished query.
            sql += buildSortingClause(sortingContext);
            sql = buildPagingStatement(pagingContext, sql);

            stmt = connection.prepareStatement(sql);
            populateStatement(stmt, params);
            rs = stmt.executeQuery();
            // The paging and sorting contexts are passed on with the rows.
            return new ResultHelper(rs, pagingContext, sortingContext);
        } finally {
            WordDB.close(rs);
            WordDB.close(stmt);
        }

    }

}
