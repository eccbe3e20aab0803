/*
 * Reads, searches, counts and deletes calib.grades rows. findByPrimaryKey maps one row through
 * initBean, and findCountByGrader builds its where clause from whichever dates are given.
 * searchGrades and findByGparam hand their rows to a ResultHelper, the first through a paged,
 * sorted stored procedure and the second through a query that picks responses whose grades
 * disagree. Each method closes what it opened in finally and leaves the connection, and any
 * commit, to the caller.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

final public class GradeDB extends BaseDB
{
   /**
    * Returns the grade with this key, or null; its nested grader, response and call beans carry
    * only their keys.
    */
   public static GradeBean findByPrimaryKey(Connection conn, Integer grade)
      throws SQLException
   {
      PreparedStatement pStmt = null;
      ResultSet rs = null;
      GradeBean gradeBean = null;

      try
      {
         pStmt = conn.prepareStatement(
            "SELECT g.grade, g.grader, g.response, g.gparam, " +
            "g.value, g.time, g.call, g.grp, g.ansitem " +
            "FROM calib.grades g " +
            "WHERE  g.grade = ? ");

         setInteger(pStmt, 1, grade);
         rs = pStmt.executeQuery();

         if (rs.next())
         {
            gradeBean = initBean(rs);
         }
      }

      finally
      {
         close(rs);
         close(pStmt);
      }

      return gradeBean;
   }

   /**
    * Counts a grader's grades, optionally bounded by days. trunc(?) cuts each bound to midnight,
    * so counting starts at the beginning of the start day and "< trunc(?) + 1" takes in the whole
    * end day: an end timestamp of 14:30 still counts a grade made at 23:59 that day.
    */
   public static Integer findCountByGrader(Connection conn,
      Integer grader, Timestamp startDate, Timestamp endDate)
      throws SQLException
   {
      PreparedStatement pStmt = null;
      ResultSet rs = null;
      String query =
         "select count(grade) count " +
         "from calib.grades " +
         "where grader = ? ";

      try
      {
         Vector params = new Vector();
         params.add(grader);

         // Swaps in the base text plus the start clause, which gives the same query as appending
         // the clause. With only an end date, the end clause goes straight onto the base query.
         if (startDate != null)
         {
            query =
               "select count(grade) count " +
               "from calib.grades " +
               "where grader = ? " +
               "and time >= trunc(?) ";

            // params grows in the order the placeholders appear, grader then start then end, so
            // the values line up with the ? marks.
            params.add(startDate);
         }

         if (endDate != null)
         {
            query +=
               "and time < trunc(?) + 1 ";

            params.add(endDate);
         }

         pStmt = conn.prepareStatement(query);
         populateStatement(pStmt, params);

         rs = pStmt.executeQuery();
         Integer count = null;

         // count(grade) yields one row even when nothing matches, giving 0 in that case.
         if (rs.next())
         {
            count = getInteger(rs, "count");
         }

         return count;
      }

      finally
      {
         close(rs);
         close(pStmt);
      }
   }

   /**
    * Search for grades using the given parameters
    *
    * @param conn       Database connection to use
    * @param pc         PagingContext to use
    * @param sc         SortingContext to use
    * @param grader     Grader pk to find
    * @param call       Call pk to find
    * @param response   Response pk to find
    * @param grp        Grp to find
    * @param ansitem    Ansitem to find
    * @param sn         SN to find
    * @param gparam     Gparam to find
    * @param value      Value to find
    * @param startDate  Start time to find
    * @param endDate    End date to find
    * @param items      Items to find
    * @return           ResultHelper containing found objects
    * @throws SQLException
    */
   public static ResultHelper searchGrades(Connection conn,
      PagingContext pc, SortingContext sc, Integer grader,
      Integer call, Integer response, Integer grp, Integer ansitem,
      Integer sn, String gparam, String value, Date startDate, Date endDate, String items)
      throws SQLException
   {
      CallableStatement stmt = null;

      try
      {
         // The sixteen placeholders follow the procedure's order, not this method's: cursor, sort
         // column, order, first, max, grader, response, grp, ansitem, sn, gparam, value, start,
         // end, call, items; call is bound fifteenth. Adding or moving a parameter shifts every
         // later paramNum.
         stmt = conn.prepareCall(
            "{call omi.search_grades_and_htrans (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");

         int paramNum = 1;

         // -10 is the Oracle cursor type
         stmt.registerOutParameter(paramNum++, -10);
         // Parameters 2 and 3 are registered as OUT and also given input values, so the sort
         // column and order travel in both directions.
         stmt.registerOutParameter(paramNum, Types.VARCHAR);
         stmt.setString(paramNum++, sc.getSortColumn());
         stmt.registerOutParameter(paramNum, Types.VARCHAR);
         stmt.setString(paramNum++, sc.getOrder());
         setInteger(stmt, paramNum++, pc.getFirst());
         setInteger(stmt, paramNum++, pc.getMax());
         setInteger(stmt, paramNum++, grader);
         setInteger(stmt, paramNum++, response);
         setInteger(stmt, paramNum++, grp);
         setInteger(stmt, paramNum++, ansitem);
         setInteger(stmt, paramNum++, sn);
         stmt.setString(paramNum++, gparam);
         stmt.setString(paramNum++, value);

         // A java.util.Date becomes a Timestamp with the same millisecond time; a missing date
         // binds an explicit SQL NULL of type TIMESTAMP.
         if (startDate != null)
         {
            stmt.setTimestamp(paramNum++, new Timestamp(startDate.getTime()));
         }
         else
         {
            stmt.setNull(paramNum++, Types.TIMESTAMP);
         }

         if (endDate != null)
         {
            stmt.setTimestamp(paramNum++, new Timestamp(endDate.getTime()));
         }
         else
         {
            stmt.setNull(paramNum++, Types.TIMESTAMP);
         }

         setInteger(stmt, paramNum++, call);
         stmt.setString(paramNum++, items);

         stmt.execute();

         // The ResultHelper receives the executed statement itself, with pc and sc, rather than a
         // result set.
         return new ResultHelper(stmt, pc, sc);
      }

      finally
      {
         close(stmt);
      }
   }

   /**
    * Returns every grade for gparam, with the response key, the item cue and description, and the
    * grader's name and person, for responses that drew conflicting grades within the last daysBack
    * days.
    */
   public static ResultHelper findByGparam(Connection conn,
      String gparam, Integer daysBack)
      throws SQLException
   {
      PreparedStatement pStmt = null;
      ResultSet rs = null;

      try
      {
         // The subquery pairs grades g2 and g3 of one response, both non-'0' and within daysBack
         // days. When gparam contains no 'QRI_', the DECODE yields abs(g3 - g2), so values 3 and 5
         // differ by 2 and qualify while 3 and 4 do not. When it does contain 'QRI_', the DECODE
         // yields 2 and any non-'0' grade qualifies, since g2 and g3 may be the same row.
         pStmt = conn.prepareStatement(
            "SELECT g.grade, g.grader, g.response, g.gparam, g.value, " +
               "g.time, g.call, g.grp, g.ansitem, r.key, i.cue, " +
               "i.description, p.first_name||' '||p.last_name as name, " +
               "gr.person " +
            "FROM calib.grades g, calib.responses r, calib.items i, " +
               "calib.graders gr, master.people p " +
            "WHERE g.gparam = ? " +
               "AND g.response in (SELECT g2.response from calib.grades g2, " +
                  "calib.grades g3 WHERE g2.time > sysdate-? " +
                  "AND g3.time > sysdate-? " +
                  "AND g2.gparam = ? " +
                  "AND g2.gparam = g3.gparam " +
                  "AND g2.response = g3.response " +
                  "AND g2.value != '0' " +
                  "AND g3.value != '0' " +
                  "AND DECODE(instr(g2.gparam, 'QRI_'), " +
                     "0, (abs(g3.value - g2.value)), " +
                     "2) > 1) " +
               "and g.response = r.response and r.grp = i.grp(+) " +
               "and r.ansitem = i.ansitem(+) " +
               "AND gr.pin = g.grader " +
               "AND gr.person = p.person " +
            "order by g.response, g.grader");

         // gparam and daysBack are each bound twice, because each ? is a separate placeholder.
         pStmt.setString(1, gparam);
         setInteger(pStmt, 2, daysBack);
         setInteger(pStmt, 3, daysBack);
         pStmt.setString(4, gparam);
         rs = pStmt.executeQuery();

         return new ResultHelper(rs, null, null);
      }

      finally
      {
         close(rs);
         close(pStmt);
      }
   }

    /**
     * Deletes the grade with this key; a key that matches nothing deletes nothing, and no commit
     * is issued here.
     */
    public static void delete(Connection conn, Integer grade)
      throws SQLException
   {
      PreparedStatement pStmt = null;

      try
      {
         pStmt = conn.prepareStatement("DELETE calib.grades WHERE  grade = ? ");
         setInteger(pStmt, 1, grade);
         pStmt.executeUpdate();
      }

      finally
      {
         close(pStmt);
      }
   }

   /**
    * Initialize a bean from a result set
    *
    * @param rs ResultSet contating relevant data
    * @return GradeBean
    * @throws SQLException
    */
   private static GradeBean initBean(ResultSet rs) throws SQLException
   {
      GradeBean bean = new GradeBean();

      // The grade key goes into the inherited primary key rather than a field of its own.
      bean.setPrimaryKey(getInteger(rs, "grade"));
      bean.setGparam(rs.getString("gparam"));
      bean.setValue(rs.getString("value"));
      bean.setTime(rs.getTimestamp("time"));
      bean.setGrp(getInteger(rs, "grp"));
      bean.setAnsitem(getInteger(rs, "ansitem"));

      // Only the nested beans' keys are set, relying on GradeBean creating them up front; their
      // other fields stay at their defaults.
      bean.getGraderBean().setPrimaryKey(getInteger(rs, "grader"));
      bean.getResponseBean().setPrimaryKey(getInteger(rs, "response"));
      bean.getCallBean().setPrimaryKey(getInteger(rs, "call"));

      return bean;
   }
}
