/*
 * Queries delivery.sites, whose active and dialouts flags are stored as y or n. It lists active
 * sites with dial-outs enabled, checks whether a site key exists, and runs a sorted, paged search
 * built with SQLQuery.
 */
package com.telnoria.common.delivery;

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

public class Sites extends BaseDB
{
  /**
   * Both flags must equal lowercase y; rows holding n or any other value are excluded.
   */
  public static Data findActiveDialouts(Connection conn) throws SQLException
  {
    PreparedStatement ps = null;
    ResultSet rs         = null;
    try {
      ps =conn.prepareStatement("SELECT * from delivery.sites where active = 'y' and dialouts = 'y'");
      rs = ps.executeQuery();
      return new GenericData(rs);
    } finally {
      close(rs);
      close(ps);
    }
  }
  public static boolean exists(Connection conn, Integer siteID) throws SQLException
  {
    PreparedStatement ps = null;
    ResultSet rs         = null;
    try {
      ps = conn.prepareStatement("SELECT site from delivery.sites where site = ?");
      setInteger(ps, 1, siteID);

      rs = ps.executeQuery();
      // True when the key matches at least one row, false when the result is empty.
      return rs.next();
    } finally {
      close(rs);
      close(ps);
    }
  }
  public static Data search(Connection conn, PagingContext paging, SortingContext sorting
                           ,Integer siteID
                           ,Integer nameID
                           ,String  description
                           ,String  dnsname
                           ,Boolean active
                           ,Boolean dialouts
                          ) throws SQLException
  {
    SQLQuery q = new SQLQuery(sorting, paging, "s.name");

    q.sel.add("s.*");
    q.frm.add("delivery.sites s");
    q.whr.add("s.site = ?", siteID);
    q.whr.add("s.name = ?", nameID);
    q.whr.add("s.description = ?", description);
    q.whr.add("s.dnsname = ?", dnsname);
    // A null Boolean adds no condition, so that flag is not filtered; true and false map to y and
    // n.
    if (active != null)
      q.whr.add("s.active = ?", active ? "y" : "n");
    if (dialouts != null)
      q.whr.add("s.dialouts = ?", dialouts ? "y" : "n");
   
    return q.executeQuery(conn);
  }
}
