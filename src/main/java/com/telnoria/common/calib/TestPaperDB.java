/*
 * Reads rows of calib.testpapers into TestPaperBean objects, either one row by key or every row in
 * key order. Both finders run a prepared query that selects the same four columns and pass each
 * row to initBean, which is the only place where column names are mapped to bean setters. A column
 * added to either query must therefore also be read there. Each finder closes its result set and
 * statement in a finally block, and the connection stays open for the caller.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class TestPaperDB extends BaseDB {

  public TestPaperDB() {
  }


  //--------------------------------------------------------------------------
  /**
   * Return testpaper bean by primary key.
   *
   * @param conn database connection
   * @param p_testpaper key
   * @return testpaper bean
   */
  public static TestPaperBean findByPrimaryKey(final Connection conn,
      final Integer p_testpaper)
          throws SQLException {
    ResultSet rset = null;
    PreparedStatement pstmt = null;
    try {

      // A null key returns null before any statement is prepared, which is the same result as a
      // key with no row.
      if (p_testpaper == null) {
        return null;
      }

      final String sql = "SELECT t.testpaper, t.instruction, t.notes, t.papertype "
        + "FROM calib.testpapers t "
        + "WHERE t.testPaper = ? ";

      pstmt = conn.prepareStatement(sql);
      setInteger(pstmt, 1, p_testpaper);
      rset = pstmt.executeQuery();

      // Only the first row is read, so any further match would be ignored.
      if (rset.next()) {
        return initBean(rset);
      } else {
        return null;
      }

    } finally {
      close(rset);
      close(pstmt);
    }
  }

  //--------------------------------------------------------------------------
  /**
   * @return All testpapers
   *
   * @param conn connection
   * @throws SQLException
   */
  public static TestPaperBean[] findAll(final Connection conn)
      throws SQLException {


    ResultSet rset = null;
    PreparedStatement pstmt = null;
    try {
      final String sql = "SELECT t.testpaper, t.instruction, t.notes, t.papertype "
        + "FROM calib.testpapers t ORDER BY t.testpaper ";

      pstmt = conn.prepareStatement(sql);
      rset = pstmt.executeQuery();

      final List<TestPaperBean> list = new ArrayList<TestPaperBean>();
      while (rset.next()) {
        list.add(initBean(rset));
      }

      // An empty table gives a zero-length array, not null, and the array order follows the ORDER
      // BY on testpaper.
      return list.toArray(new TestPaperBean[0]);

    } finally {
      close(rset);
      close(pstmt);
    }
  }


  //--------------------------------------------------------------------------
  /**
   * Initialize a testpaper bean.
   *
   * @param rset result set
   * @return testpaper bean
   */
  private static TestPaperBean initBean(final ResultSet rset)
  throws SQLException {
    final TestPaperBean bean = new TestPaperBean();

    bean.setPrimaryKey(getInteger(rset, "testpaper"));
    bean.setInstruction(getInteger(rset, "instruction"));
    bean.setNotes(rset.getString("notes"));
    bean.setPaperType(getInteger(rset, "papertype"));
    return bean;
  }
}
