/*
 * Loads one recognition row, adding the phrase text, answer choice text and the pron's phone
 * string through joins, and lists the words recognised for a given recognition in position order.
 * findByPrimaryKey hands its single row to initBean, while getRecwords returns its rows in a
 * ResultHelper.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.web.ResultHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *  This Class provides Database Access to the Rec Table
 */
public final class RecDB extends BaseDB {

    /**
     * Returns the RecBean with the given primary key, including its phone string,
     * phrase value and answer choice value.
     *
     * @param connection
     * @param rec
     * @throws SQLException
     * @return RecBean, or null if none was found
     */

    public static RecBean findByPrimaryKey(final Connection connection, final Integer rec) throws SQLException {

        // Stays null when no row matches.
        RecBean recBean = null;

        ResultSet resultSet = null;
        PreparedStatement srst = null;

        // The pron and phrase joins are inner joins, so a rec without a matching pron or phrase
        // returns no row and the method gives null. The answer choice is outer joined, leaving
        // acval null when there is none. The aliases phraseval and acval are the labels initBean
        // reads.
        final String SELECT =
            "SELECT r.rec, " +
                   "r.response, " +
                   "r.answerchoice, " +
                   "r.loglike, " +
                   "r.swrevision, " +
                   "r.pron, " +
                   "r.rank, " +
                   "r.lmloglike, " +
                   "r.phrase, " +
                   "r.maxrevision, " +
                   "r.dict, " +
                   "r.hmmset, " +
                   "r.rectype, " +
                   "pr.phonestring, " +
                   "p.value phraseval, " +
                   "a.value acval " +
            "FROM calib.recs r, " +
                    "calib.phrases p, " +
                    "calib.answerchoices a, " +
                    "calib.prons pr " +
            "WHERE r.rec = ? and " +
                    "r.pron = pr.pron and " +
                    "r.phrase = p.phrase and " +
                    "r.answerchoice = a.answerchoice (+)";


        try {

            srst = connection.prepareStatement(SELECT);

            setInteger(srst, 1, rec); //required

            resultSet = srst.executeQuery();

            // build up Recs.
            if (resultSet.next()) {
                recBean = initBean(resultSet);
            }

        } finally {
            close(resultSet);
            close(srst);
        }

        return recBean;
    }

    /** getRecwords
     *
     * @param connection
     * @param rec
     * @throws SQLException
     * @return words to process for a given rec
     */
    public static ResultHelper getRecwords(final Connection connection, final Integer rec) throws SQLException {

        ResultSet resultSet = null;
        PreparedStatement srst = null;

        // One row per recognised word with its position, text, loglike and duration; words with no
        // row in calib.words drop out.
        final String SELECT =
            "SELECT r.position, w.text, r.loglike, r.duration " +
            "FROM calib.recwords r, calib.words w " +
            "WHERE r.rec = ? AND r.word = w.word " +
            "ORDER BY r.position";


        try {

            srst = connection.prepareStatement(SELECT);

            setInteger(srst, 1, rec); //required

            resultSet = srst.executeQuery();

            // Built while the result set is still open; the finally block closes it afterwards.
            return new ResultHelper(resultSet, null, null);

        } finally {
            close(resultSet);
            close(srst);
        }
    }


    /**
     * Reads the column labels of findByPrimaryKey's select, so a renamed alias there must be
     * renamed here too.
     */
    private static RecBean initBean(final ResultSet resultSet) throws SQLException {

        RecBean recBean = new RecBean();

        // single field values
        recBean.setPrimaryKey(getInteger(resultSet, "rec"));
        recBean.setResponse(getInteger(resultSet, "response"));
        recBean.setAnswerChoice(getInteger(resultSet, "answerchoice"));
        recBean.setLogLike(getDouble(resultSet, "loglike"));
        recBean.setSwRevision(getInteger(resultSet, "swrevision"));
        recBean.setPron(getInteger(resultSet, "pron"));
        recBean.setRank(getInteger(resultSet, "rank"));
        recBean.setLmLogLike(getDouble(resultSet, "lmloglike"));
        recBean.setPhrase(getInteger(resultSet, "phrase"));
        recBean.setMaxRevision(getInteger(resultSet, "maxrevision"));
        recBean.setDict(getInteger(resultSet, "dict"));
        recBean.setHmmSet(getInteger(resultSet, "hmmset"));
        recBean.setRectype(getInteger(resultSet, "rectype"));
        recBean.setPhoneString(resultSet.getString("phonestring"));
        recBean.setPhraseValue(resultSet.getString("phraseval"));
        recBean.setAnswerChoiceValue(resultSet.getString("acval"));

        return recBean;
    }
}
