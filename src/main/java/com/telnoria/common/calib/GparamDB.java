/*
 * Reads calib.gparams into GparamBean objects, either one row by key or every row in
 * case-insensitive name order. Both queries select the same seven columns, which initBean maps by
 * name. Statements and result sets are closed in finally, and the connection is left to the
 * caller.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

final public class GparamDB extends BaseDB
{
   /**
    * Returns the gparams row with this key, or null when none exists. The key is bound as text
    * against g.gparam.
    */
   public static GparamBean findByPrimaryKey(Connection conn, Integer gparam)
      throws SQLException
   {
      PreparedStatement pStmt = null;
      ResultSet rs = null;
      GparamBean gparamBean = null;

      try
      {
         pStmt = conn.prepareStatement(
            "SELECT  " +
            "g.gparam, " +
            "g.grtype, " +
            "g.range, " +
            "g.wwwinstr, " +
            "g.namecue, " +
            "g.instrcue, " +
            "g.webgrading " +
            "FROM calib.gparams g " +
            "WHERE g.gparam = ? ");

         pStmt.setString(1, gparam == null ? null : gparam.toString());

         rs = pStmt.executeQuery();

         if (rs.next())
         {
            gparamBean = initBean(rs);
         }
      }
      finally
      {
         close(rs);
         close(pStmt);
      }

      return gparamBean;
   }

   /**
    * Returns every gparams row ordered by lower(gparam), so "abc" sorts before "Abd" even though a
    * plain comparison would put the uppercase name first. An empty table gives an empty array,
    * never null.
    */
   public static GparamBean[] findAll(Connection conn) throws SQLException
   {

      PreparedStatement pStmt = null;
      ResultSet rs = null;

      try
      {
         pStmt = conn.prepareStatement(
            "SELECT  " +
            "g.gparam, " +
            "g.grtype, " +
            "g.range, " +
            "g.wwwinstr, " +
            "g.namecue, " +
            "g.instrcue, " +
            "g.webgrading " +
            "FROM calib.gparams g " +
            "ORDER BY lower(g.gparam) ");

         rs = pStmt.executeQuery();
         ArrayList gparamBeans = new ArrayList();

         while (rs.next())
         {
            gparamBeans.add(initBean(rs));
         }

         // The raw ArrayList makes toArray's result Object[] to the compiler, so the cast is
         // needed; passing a typed empty array makes the runtime array a GparamBean[].
         return (GparamBean[]) gparamBeans.toArray(new GparamBean[] {});
      }
      finally
      {
         close(rs);
         close(pStmt);
      }
   }

   /**
    * Leaves the inherited primary key unset; the row's identity is the gparam text itself.
    */
   private static GparamBean initBean(ResultSet rs) throws SQLException
   {
      GparamBean bean = new GparamBean();

      bean.setGparam(rs.getString("gparam"));
      bean.setGrType(rs.getString("grtype"));
      bean.setRange(rs.getString("range"));
      bean.setWwwInstr(rs.getString("wwwinstr"));
      bean.setNameCue(getInteger(rs, "namecue"));
      bean.setInstrCue(getInteger(rs, "instrcue"));
      bean.setWebGrading(rs.getString("webgrading"));

      return bean;
   }
}
