/*
 * Reads master.variants in three ways: findAll returns every row, search builds a filtered, sorted
 * and paged query through SQLQuery, and exists checks for one variant number.
 */
package com.telnoria.common.master;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.GenericData;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class VariantDB extends BaseDB {

  public static Data findAll(Connection connection) throws SQLException {
    ResultSet rs = null;
    PreparedStatement st = null;
    try {
      st = connection.prepareStatement("SELECT * from master.variants");
      rs = st.executeQuery();
      // Both rs and st are closed in the finally once GenericData has been constructed from rs.
      return new GenericData(rs);
    }
    finally {
      close(rs);
      close(st);
    }
  }

  public static Data search(
      Connection connection,
      PagingContext paging,
      SortingContext sorting,
      Integer variant,
      String descr,
      Integer fsm,
      boolean variantRegexp) throws SQLException
  {
    SQLQuery query = new SQLQuery(sorting, paging);

    query.sel.add("v.variant, v.descr, v.fsm");
    query.frm.add("master.variants v");
    // where
    if (variantRegexp) {
      query.whr.add("regexp_like(v.variant, '^'||?)", variant);
    } else {
      query.whr.add("v.variant = ?", variant);
    }
    // Case-insensitive substring match: a descr of "net" matches "Internet" and "NETWORK".
    query.whr.add("instr(lower(v.descr), lower(?)) > 0", descr);
    // The fsm filter is an exact match.
    query.whr.add("v.fsm = ?", fsm);
    return query.executeQuery(connection);
  }

  public static boolean exists(Connection connection, Integer variant) throws SQLException {
    ResultSet rs = null;
    PreparedStatement st = null;
    try {
      st = connection.prepareStatement("SELECT variant from master.variants where variant = ?");
      setInteger(st, 1, variant);
      rs = st.executeQuery();
      return rs.next();
    } finally {
      close(rs);
      close(st);
    }
  }

}
