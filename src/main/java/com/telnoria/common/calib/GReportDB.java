/*
 * Looks up calibration rows for a report, a parameter or a call in the calib schema and maps each
 * one onto a bean. It also makes one stored-procedure call in the omi schema. Each query method
 * prepares its statement and binds the key, often with a software revision. It reads at most the
 * first row through a private init method, then closes the result set and statement in a finally
 * block and leaves the caller's connection open. Several lookups share one revision window: a row
 * applies when its swrevision is at or below the requested revision and its maxrevision is null or
 * at or above it.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.web.ResultHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

final public class GReportDB extends BaseDB
{
   /**
    * Returns the greports row whose greport matches, or null when none does; select * supplies
    * every column that initBean reads by name.
    */
   public static GreportBean find(Connection connection, Integer greport) throws SQLException
   {
      PreparedStatement statement = null;
      ResultSet resultSet = null;
      GreportBean result = null;

      try
      {
         statement = connection.prepareStatement(
            "select * from calib.greports where greport = ?");
         setInteger(statement, 1, greport);
         resultSet = statement.executeQuery();
         // Only the first row is mapped and any further rows are ignored.
         if (resultSet.next())
         {
            result = initBean(resultSet);
         }
      }
      finally
      {
         close(resultSet);
         close(statement);
      }

      return result;
   }

   /**
    * Calls omi.get_greport_lin_responses with the report, call and revision keys, plus the grptlin
    * key of lin when one is given, and wraps the returned cursor in a ResultHelper with no paging
    * or sorting context.
    */
   public static ResultHelper getLinResponses(Connection connection,
         Integer greport, Integer call, Integer swrevision, GreportLinBean lin)
      throws SQLException
   {
      CallableStatement callableStatement = null;
      ResultSet resultSet = null;

      try
      {
         callableStatement = connection.prepareCall(
            "{call omi.get_greport_lin_responses (?, ?, ?, ?, ?)}");

         // -10 is the Oracle cursor type
         callableStatement.registerOutParameter(1, -10);
         setInteger(callableStatement, 2, greport);
         setInteger(callableStatement, 3, call);
         setInteger(callableStatement, 4, swrevision);
         // A null lin sends null as the fifth argument instead of dereferencing it; a lin from
         // findGReportLin supplies its grptlin key.
         setInteger(callableStatement, 5, lin != null ? lin.getGrptlin() : null);

         callableStatement.execute();

         // The procedure's cursor comes back through OUT parameter 1 and is cast to a ResultSet
         // before being wrapped.
         resultSet = (ResultSet) callableStatement.getObject(1);

         return new ResultHelper(resultSet, null, null);
      }
      finally
      {
         close(resultSet);
         close(callableStatement);
      }

   }

   /**
    * Returns the grptscalings row for grptparam that applies at swrevision, or null. For example,
    * a row with swrevision 3 and maxrevision 5 matches requests for 3, 4 and 5 but not 6, while a
    * row with a null maxrevision matches 3 and every later revision.
    */
   public static GreportScalingBean findGreportScalings(
      Connection connection, String grptparam, Integer swrevision)
      throws SQLException
   {
      PreparedStatement statement = null;
      ResultSet resultSet = null;
      GreportScalingBean result = null;

      try
      {
         statement = connection.prepareStatement(
            "select * from " +
            "  calib.grptscalings " +
            "where " +
            " grptparam = ? and " +
            "   swrevision <= ? and " +
            "   (maxrevision is null or maxrevision >= ?) ");

         statement.setString(1, grptparam);
         // The same revision fills both the lower-bound and the upper-bound placeholder, because
         // each ? is bound separately.
         setInteger(statement, 2, swrevision);
         setInteger(statement, 3, swrevision);

         resultSet = statement.executeQuery();

         // There is no ORDER BY, so if the windows of several rows cover the revision, whichever
         // row the database returns first is used.
         if (resultSet.next())
         {
            result = initGreportScalingBean(resultSet);
         }
         else
         {
            result = null;
         }
      }
      finally
      {
         close(resultSet);
         close(statement);
      }

      return result;
   }

   /**
    * Same revision-window lookup as findGreportScalings, but against calib.grptlins; the resulting
    * bean is the kind of lin that getLinResponses takes.
    */
   public static GreportLinBean findGReportLin(
      Connection connection, String grptparam, Integer swrevision) throws SQLException
   {
      PreparedStatement statement = null;
      ResultSet resultSet = null;
      GreportLinBean result = null;

      try
      {
         statement = connection.prepareStatement(
            " select " +
            "*  " +
            "from " +
            "  calib.grptlins " +
            " where " +
            " grptparam = " +
            " ?  and " +
            "   swrevision <= ?  and " +
            "   (maxrevision is null or maxrevision >= ?) ");

         statement.setString(1, grptparam);
         setInteger(statement, 2, swrevision);
         setInteger(statement, 3, swrevision);

         resultSet = statement.executeQuery();

         // As with the scaling lookup, only the first row in the window is mapped and an empty
         // result yields null.
         if (resultSet.next())
         {
            result = initGreportLinBean(resultSet);
         }
         else
         {
            result = null;
         }
      }
      finally
      {
         close(resultSet);
         close(statement);
      }

      return result;
   }

   /**
    * Reads the scgreports row for a greport key into an SCGReportBean, or returns null; the
    * columns mirror those of find.
    */
   public static SCGReportBean findSCGReport(Connection conn, Integer greport)
      throws SQLException
   {
      PreparedStatement pStmt = null;
      ResultSet rs = null;
      SCGReportBean greportBean = null;

      try
      {
         pStmt = conn.prepareStatement("select * from calib.scgreports where greport = ?");
         setInteger(pStmt, 1, greport);

         rs = pStmt.executeQuery();

         if (rs.next())
         {
            greportBean = initSCGReportBean(rs);
         }
      }
      finally
      {
         close(rs);
         close(pStmt);
      }

      return greportBean;
   }

   /**
    * Resolves grptparam at swrevision to an mparam key through calib.grptraschs, then returns that
    * mparams row's name and key, or null.
    */
   public static MParamBean findMParam(Connection conn, String grptparam, Integer swrevision)
      throws SQLException
   {
      PreparedStatement pStmt = null;
      ResultSet rs = null;
      MParamBean mparamBean = null;

      try
      {
         // The = against the subquery needs it to yield at most one row inside the revision
         // window; more than one makes the database raise an error, which reaches the caller as
         // SQLException, and none gives no row and a null result.
         pStmt = conn.prepareStatement(
            "select name, mparam " +
            " from calib.mparams" +
            " where " +
            " mparam=(select mparam from calib.grptraschs " +
            " where grptparam=? and swrevision<=? and (maxrevision is null or maxrevision >=?) " +
            " )");
         pStmt.setString(1, grptparam);
         setInteger(pStmt, 2, swrevision);
         setInteger(pStmt, 3, swrevision);

         rs = pStmt.executeQuery();

         if (rs.next())
         {
            mparamBean = initMParam(rs);
         }
      }
      finally
      {
         close(rs);
         close(pStmt);
      }
      return mparamBean;
   }


   /**
    * Direct lookup of an mparams row by key, selecting only the name and mparam columns that
    * initMParam maps.
    */
   public static MParamBean findMParamByPrimaryKey(Connection conn, Integer mparam)
      throws SQLException
   {
      PreparedStatement pStmt = null;
      ResultSet rs = null;
      MParamBean mparamBean = null;

      try
      {
         pStmt = conn.prepareStatement("select " +
                                       "name, " +
                                       "mparam " +
                                       "from " +
                                       "  calib.mparams " +
                                       "where " +
                                       " mparam = ? ");

         setInteger(pStmt, 1, mparam);
         rs = pStmt.executeQuery();

         if (rs.next())
         {
            mparamBean = initMParam(rs);
         }
      }

      finally
      {
         close(rs);
         close(pStmt);
      }

      return mparamBean;
   }

   /**
    * Answers whether any rank-1 recs row valid at swrevision points at one of the call's
    * responses.
    */
   public static boolean areCallResponsesRecognized(Connection conn, Integer callPrimaryKey, Integer swrevision)
      throws SQLException
   {
      PreparedStatement pStmt = null;
      ResultSet rs = null;
      boolean result = false;

      try
      {
         // count(*) always returns exactly one row, so a call with no responses, or none with a
         // rank-1 rec in the window, counts 0 and gives false.
         pStmt = conn.prepareStatement(
            "select count(*) from calib.recs where " +
            "swrevision <= ? and " +
            "(maxrevision is null or maxrevision >= ?) and " +
            "rank = 1 and response in (select response from calib.responses where call = ?)");

         setInteger(pStmt, 1, swrevision);
         setInteger(pStmt, 2, swrevision);
         setInteger(pStmt, 3, callPrimaryKey);

         rs = pStmt.executeQuery();

         // If the count(*) is greater than 0 then the responses are recognized.

         if (rs.next() && rs.getInt(1) > 0)
         {
            result = true;
         }
         else
         {
            result = false;
         }
      }
      finally
      {
         close(rs);
         close(pStmt);
      }

      return result;
   }

   /**
    * Finds the machgrades value for a response under the mparam linked to the given nnet. Unlike
    * the window lookups, swrevision must match exactly, so a grade stored under revision 4 is not
    * found when revision 5 is asked for.
    */
   public static MachGradeBean findMachGrade(Connection connection, Integer nnet, Integer response, Integer swrevision)
      throws SQLException
   {
      PreparedStatement statement = null;
      ResultSet resultSet = null;
      MachGradeBean result = null;

      try
      {
         // The nnet key maps to its mparam through calib.nnets via a scalar subquery inside the
         // where clause.
         statement = connection.prepareStatement(
            "SELECT response, swrevision, mparam, value " +
            "FROM   calib.machgrades " +
            "WHERE  mparam = ( " +
            "         SELECT mparam " +
            "         FROM   calib.nnets " +
            "          WHERE  nnet = ? ) " +
            "AND    response = ? " +
            "AND    swrevision = ? ");
         setInteger(statement, 1, nnet);
         setInteger(statement, 2, response);
         setInteger(statement, 3, swrevision);

         resultSet = statement.executeQuery();

         if (resultSet.next())
         {
            result = initMachGrade(resultSet);
         }
      }
      finally
      {
         close(resultSet);
         close(statement);
      }

      return result;
   }

   /**
    * Maps a greports row: numeric columns go through BaseDB's getDouble and getInteger, and the
    * text column grptparam is read with getString directly.
    */
   private static GreportBean initBean(ResultSet rs) throws SQLException
   {
      GreportBean bean = new GreportBean();

      bean.setCimin(getDouble(rs, "cimin"));
      bean.setCimax(getDouble(rs, "cimax"));
      bean.setValue(getDouble(rs, "value"));
      bean.setSwrevision(getInteger(rs, "swrevision"));
      bean.setCall(getInteger(rs, "call"));
      bean.setGreport(getInteger(rs, "greport"));
      bean.setGrptparam(rs.getString("grptparam"));

      return bean;
   }

   /**
    * Maps a grptscalings row, including maxrevision so a caller can see where the matched revision
    * window ends.
    */
   private static GreportScalingBean initGreportScalingBean(ResultSet rs)
      throws SQLException
   {
      GreportScalingBean bean = new GreportScalingBean();

      bean.setCimin(getDouble(rs, "cimin"));
      bean.setCimax(getDouble(rs, "cimax"));
      bean.setGrptscaling(getInteger(rs, "grptscaling"));
      bean.setCliphigh(getDouble(rs, "cliphigh"));
      bean.setCliplow(getDouble(rs, "cliplow"));
      bean.setFacet(getInteger(rs, "facet"));
      bean.setGrptparam(rs.getString("grptparam"));
      bean.setHfacet(getInteger(rs, "hfacet"));
      bean.setMaxrevision(getInteger(rs, "maxrevision"));
      bean.setOffset(getDouble(rs, "offset"));
      bean.setScale(getDouble(rs, "scale"));
      bean.setSwrevision(getInteger(rs, "swrevision"));
      bean.setGrptparam(rs.getString("grptparam"));

      return bean;
   }

   /**
    * Maps only name and mparam, the two columns both mparam queries select.
    */
   private static MParamBean initMParam(ResultSet rs) throws SQLException
   {
      MParamBean bean = new MParamBean();

      bean.setName(rs.getString("name"));
      bean.setMparam(getInteger(rs, "mparam"));

      return bean;
   }

   /**
    * Maps the four columns the machgrades query selects.
    */
   private static MachGradeBean initMachGrade(ResultSet rs) throws SQLException
   {
      MachGradeBean bean = new MachGradeBean();

      bean.setValue(getDouble(rs, "value"));
      bean.setMparam(getInteger(rs, "mparam"));
      bean.setResponse(getInteger(rs, "response"));
      bean.setSwrevision(getInteger(rs, "swrevision"));

      return bean;
   }


   /**
    * Maps an scgreports row with the same fields as initBean, into an SCGReportBean.
    */
   private static SCGReportBean initSCGReportBean(ResultSet rs)
      throws SQLException
   {
      SCGReportBean bean = new SCGReportBean();
      bean.setGreport(getInteger(rs, "greport"));
      bean.setCall(getInteger(rs, "call"));
      bean.setGrptparam(rs.getString("grptparam"));
      bean.setSwrevision(getInteger(rs, "swrevision"));
      bean.setValue(getDouble(rs, "value"));
      bean.setCimin(getDouble(rs, "cimin"));
      bean.setCimax(getDouble(rs, "cimax"));

      return bean;
   }

   /**
    * Maps a grptlins row, including its three mparam keys, scale, offset, variance and covariance,
    * and its revision window.
    */
   private static GreportLinBean initGreportLinBean(ResultSet rs)
      throws SQLException
   {
      GreportLinBean bean = new GreportLinBean();

      bean.setGrptlin(getInteger(rs, "grptlin"));
      bean.setVmparam(getInteger(rs, "vmparam"));
      bean.setNmparam(getInteger(rs, "nmparam"));
      bean.setGrptparam(rs.getString("grptparam"));
      bean.setSwrevision(getInteger(rs, "swrevision"));
      bean.setMaxrevision(getInteger(rs, "maxrevision"));
      bean.setScale(getDouble(rs, "scale"));
      bean.setOffset(getDouble(rs, "offset"));
      bean.setVariance(getDouble(rs, "variance"));
      bean.setCovariance(getDouble(rs, "covariance"));
      bean.setSmparam(getInteger(rs, "smparam"));

      return bean;
   }
}
