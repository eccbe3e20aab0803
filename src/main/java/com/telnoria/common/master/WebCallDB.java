/*
 * Loads web call records from master.webcalls in three ways. It can fetch one call by key, count
 * the calls for a pin within an optional range of days, or run a paged search through the stored
 * procedure omi.search_webcalls. initBean turns rows fetched by key into WebCallBean objects. The
 * search result is wrapped in a ResultHelper built from the executed call.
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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import oracle.jdbc.OracleTypes;

public final class WebCallDB extends BaseDB {

  public static WebCallBean findByPrimaryKey(Connection conn, Integer webcall) throws SQLException {
    WebCallBean bean = null;
    ResultSet rs = null;
    PreparedStatement ps = null;
    try {
      String sql = "SELECT c.webcall, c.pin, c.start_time, c.end_time, c.agent, c.unameid, c.ip, c.status "
          + "FROM master.webcalls c WHERE c.webcall = ?";
      ps = conn.prepareStatement(sql);
      setInteger(ps, 1, webcall);
      rs = ps.executeQuery();
      // The bean stays null, and null is returned, when no call has that key.
      if (rs.next()) {
        bean = initBean(rs);
      }
      return bean;
    }
    finally {
      close(rs);
      close(ps);
    }
  }
  
  public static Integer findCountByPin(Connection connection, Integer pin, Timestamp from, Timestamp to) throws SQLException {
    Integer bean = null;
    ResultSet rs = null;
    PreparedStatement st = null;
    try {
      Vector<Object> params = new Vector<Object>();
      // Each condition and its value are appended together, so params keeps the same order as the
      // placeholders that populateStatement fills.
      String sql = "select count(webcall) count from master.webcalls where pin = ? ";
      params.add(pin);
      if (from != null) {
        // trunc drops the time of day, so from covers its whole day: calls starting at any time on
        // that day or later are counted.
        sql += "and start_time >= trunc(?) ";
        params.add(from);
      }
      if (to != null) {
        // Adding one day to the truncated to makes the bound the next midnight, so a to in late
        // afternoon still admits calls that end just before the following midnight.
        sql += "and end_time < trunc(?) + 1 ";
        params.add(to);
      }
      st = connection.prepareStatement(sql);
      populateStatement(st, params);
      rs = st.executeQuery();
      if (rs.next()) {
        bean = getInteger(rs, "count");
      }
      return bean;
    }
    finally {
      close(rs);
      close(st);
    }
  }

  public static ResultHelper searchWebCalls(Connection connection, PagingContext paging, SortingContext sorting, 
          Integer pin, String unameId, Date startDate, Date endDate, Integer webcall) 
  throws SQLException {
    CallableStatement st = null;
    try {
      st = connection.prepareCall("{call omi.search_webcalls (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
      // Parameter 1 returns the rows as a cursor, while parameters 2 and 3 carry the sort column
      // and order both in and out.
      st.registerOutParameter(1, OracleTypes.CURSOR);
      st.registerOutParameter(2, Types.VARCHAR);
      st.setString(2, sorting.getSortColumn());
      st.registerOutParameter(3, Types.VARCHAR);
      st.setString(3, sorting.getOrder());
      setInteger(st, 4, paging.getFirst());
      setInteger(st, 5, paging.getMax());
      setInteger(st, 6, pin);
      st.setString(7, unameId);
      setDate(st, 8, startDate);
      setDate(st, 9, endDate);
      setInteger(st, 10, webcall);
      st.execute();
      // The statement is closed in the finally once ResultHelper has been constructed from it with
      // the paging and sorting.
      return new ResultHelper(st, paging, sorting);
    }
    finally {
      close(st);
    }
  }
  
  private static WebCallBean initBean(ResultSet rs) throws SQLException {
    WebCallBean bean = new WebCallBean();
    bean.setPrimaryKey(getInteger(rs, "webcall"));
    bean.setPin(getInteger(rs, "pin"));
    bean.setStartTime(rs.getTimestamp("start_time"));
    bean.setEndTime(rs.getTimestamp("end_time"));
    bean.setAgent(rs.getString("agent"));
    bean.setUnameId(rs.getString("unameid"));
    bean.setIp(rs.getString("ip"));
    bean.setStatus(rs.getString("status"));
    return bean;
  }

}
