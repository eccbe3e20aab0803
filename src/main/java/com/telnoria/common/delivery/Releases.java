/*
 * Reads and writes delivery.releases together with each release's optional installer file and the
 * binaries linked through delivery.releasebinaries. The finders return one release or all releases
 * of a platform with a nested cursor of their binaries, or only the newest release of a platform
 * type, and search builds a filtered, sorted, paged listing. insert creates a release from form
 * data and writes the generated key back into it. addBinary then links binary versions to that
 * key, and the binaries cursor reads that link. Every method closes only the statements it opens.
 */
package com.telnoria.common.delivery;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.GenericData;
import com.telnoria.common.web.FormData;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public class Releases extends BaseDB
{
  /**
   * Returns the release with the given key plus its installer name, checksum and size; the (+)
   * outer joins keep the release when it has no installer, leaving those columns null.
   */
  public static Data findByPrimaryKey(Connection conn, Integer releaseID) throws SQLException
  {
    PreparedStatement ps = null;
    ResultSet rs         = null;
    try {
      // The cursor column binaries_csv is a correlated subquery on rb.release = r.release,
      // returning each linked binary version with its file metadata ordered by binary name; its
      // own alias f shadows the outer ofs.files alias inside the subquery.
      ps = conn.prepareStatement(""
          + "select  r.release, r.releasedate, r.major, r.minor, r.revision, r.notes,                   "
          + "        i.installer, i.name, i.key,                                                        "
          + "        f.name installer_name, f.checksum installer_checksum, f.numbytes installer_numbytes,               "
          + "        cursor (                                                                                              "
          + "select  b.binary, b.name, b.descr,                                                                 "
          + "        bv.binversion, bv.major, bv.minor, bv.revision,                                            "
          + "        f.key, f.name filename, f.numbytes, f.checksum                                             "
          + "from    delivery.releasebinaries rb, delivery.binversions bv, delivery.binaries b, ofs.files f     "
          + "where   rb.release = r.release                                                                     "
          + "and     rb.binversion = bv.binversion                                                              "
          + "and     bv.binary = b.binary                                                                       "
          + "and     bv.key = f.key                                                                             "
          + "order by b.name                                                                                 "
          + ") binaries_csv                                                                                     "
          + "from    delivery.releases r, delivery.installers i, ofs.files f                                    "
          + "where   r.release = ?                                                                              "
          + "and     r.installer = i.installer(+)                                                               "
          + "and     i.key = f.key(+)                                                                           "
          + "order by r.major desc, r.minor desc, r.revision desc                                               "
      );
      // setInt takes a primitive, so a null releaseID throws NullPointerException on unboxing
      // before the query runs.
      ps.setInt(1, releaseID);

      rs = ps.executeQuery();
      return new GenericData(rs);
    } finally {
      close(rs);
      close(ps);
    }
  }

  /**
   * Returns at most one row, the highest release across every platform of the given type, or no
   * row when none exists.
   */
  public static Data findCurrentByPlatformType(Connection conn, Platforms.Type platformType) throws SQLException {
    PreparedStatement ps = null;
    ResultSet rs         = null;
    try {
      // The ordering sits in the inline view because Oracle assigns rownum before an order by at
      // the same level; sorting numerically, releases 1.9.9, 2.1.0 and 2.10.0 yield 2.10.0.
      ps = conn.prepareStatement(""
        + "select   *                                                                       "
        + "from     (                                                                       "
        + "           select   r.release, r.releasedate, r.major, r.minor, r.revision, r.notes    "
        + "           from     delivery.platforms p, delivery.releases r              "
        + "           where    p.type = ?                                             "
        + "           and      p.platform = r.platform                                "
        + "           order by r.major desc, r.minor desc, r.revision desc            "
        + "         )                                                                 "
        + "where rownum = 1"
      );
      ps.setString(1, platformType.name());

      rs = ps.executeQuery();
      return new GenericData(rs);
    } finally {
      close(rs);
      close(ps);
    }
  }

  /**
   * Same columns and binaries cursor as findByPrimaryKey, but for every release of one platform,
   * newest version first; a null platformID fails on unboxing at setInt.
   */
  public static Data findByPlatform(Connection conn, Integer platformID) throws SQLException {
    PreparedStatement ps = null;
    ResultSet rs         = null;
    try {
      ps = conn.prepareStatement(""
        + "select  r.release, r.releasedate, r.major, r.minor, r.revision, r.notes,                   "
        + "        i.installer, i.name, i.key,                                                        "
        + "        f.name installer_name, f.checksum installer_checksum, f.numbytes installer_numbytes,               "
        + "        cursor (                                                                                              "
        + "select  b.binary, b.name, b.descr,                                                                 "
        + "        bv.binversion, bv.major, bv.minor, bv.revision,                                            "
        + "        f.key, f.name filename, f.numbytes, f.checksum                                             "
        + "from    delivery.releasebinaries rb, delivery.binversions bv, delivery.binaries b, ofs.files f     "
        + "where   rb.release = r.release                                                                     "
        + "and     rb.binversion = bv.binversion                                                              "
        + "and     bv.binary = b.binary                                                                       "
        + "and     bv.key = f.key                                                                             "
        + "order by b.name                                                                                 "
        + ") binaries_csv                                                                                     "
        + "from    delivery.releases r, delivery.installers i, ofs.files f                                    "
        + "where   r.platform = ?                                                                             "
        + "and     r.installer = i.installer(+)                                                               "
        + "and     i.key = f.key(+)                                                                           "
        + "order by r.major desc, r.minor desc, r.revision desc                                               "
      );
      ps.setInt(1, platformID);

      rs = ps.executeQuery();
      return new GenericData(rs);
    } finally {
      close(rs);
      close(ps);
    }
  }

  public static ResultHelper search(Connection conn,
      PagingContext paging,
      SortingContext sorting,
      Integer releaseID,
      Integer platformID,
      String notes) throws SQLException
  {
    PreparedStatement ps = null;
    ResultSet rs         = null;
    try {
      Vector<Object> params = new Vector<Object>();
      // The base statement already has a where clause for the installer outer joins, so every
      // optional filter below is appended with and. The version column joins the numbers with dots
      // and shows a missing revision as 0, so 3.2 with a null revision reads 3.2.0.
      String sql = "select  r.release, r.releasedate, r.major, r.minor, r.revision, r.notes,                   "
                 + "        r.major||'.'||r.minor||'.'||nvl(r.revision, 0) version,                            "
                 + "        i.installer, i.name, i.key,                                                        "
                 + "        f.name installer_name, f.checksum installer_checksum, f.numbytes installer_numbytes                "
                 + "from    delivery.releases r, delivery.installers i, ofs.files f                                    "
                 + "where   r.installer = i.installer(+)                                                               "
                 + "and     i.key = f.key(+)                                                                           ";

      // A release key rebuilds the statement as the base text plus the key filter; params gets
      // releaseID first, then platformID and notes, matching the order their placeholders are
      // appended.
      if(!empty(releaseID)) {
        sql =
          "select  r.release, r.releasedate, r.major, r.minor, r.revision, r.notes,                   "
        + "        r.major||'.'||r.minor||'.'||nvl(r.revision, 0) version,                            "
        + "        i.installer, i.name, i.key,                                                        "
        + "        f.name installer_name, f.checksum installer_checksum, f.numbytes installer_numbytes                "
        + "from    delivery.releases r, delivery.installers i, ofs.files f                                    "
        + "where   r.installer = i.installer(+)                                                               "
        + "and     i.key = f.key(+)                                                                           "
        + "and r.release = ?                                                                            ";
        params.add(releaseID);
      }

      if(!empty(platformID)) {
        sql += "and r.platform = ?                                                                           ";
        params.add(platformID);
      }

      if(!empty(notes)) {
        // Notes are matched case-insensitively as a substring by wrapping the value in %
        // wildcards.
        sql += "and lower(r.notes) like lower(?)                                                             ";
        params.add("%" + notes + "%");
      }

      // Without a sort column the listing defaults to newest version first; sorting itself must
      // not be null because getColumn is called on it.
      if(sorting.getColumn() == null) {
        sql += "order by r.major desc, r.minor desc, r.revision desc                                         ";
      } else {
        sql += buildSortingClause(sorting);
      }

      // Paging is applied last, to the complete filtered and ordered statement.
      sql = buildPagingStatement(paging, sql);

      ps = conn.prepareStatement(sql);
      populateStatement(ps, params);

      rs = ps.executeQuery();
      return new ResultHelper(rs, paging, sorting);
    } finally {
      close(rs);
      close(ps);
    }
  }

  public static int insert(Connection conn, FormData release) throws SQLException {
    CallableStatement cs = null;
    try {
      // An anonymous PL/SQL block inserts the row and returns the sequence-generated key through
      // the RETURNING clause into out parameter 7; the database sets releasedate to sysdate.
      cs = conn.prepareCall(""
        + "BEGIN                                                                                  "
        + "INSERT INTO delivery.releases                                                    "
        + "(release, platform, releasedate, major, minor, revision, notes, installer)            "
        + "VALUES (delivery.seq_release.nextval,?,sysdate,?,?,?,?,?)                             "
        + "RETURNING release INTO ? ; "
        + "END;"
      );
      // Bind indexes 1 to 6 follow the placeholders in column order: platform, major, minor,
      // revision, notes, installer.
      setInteger(cs, 1, release.getInteger("platform"));
      setInteger(cs, 2, release.getInteger("major"));
      setInteger(cs, 3, release.getInteger("minor"));
      setInteger(cs, 4, release.getInteger("revision"));
      cs.setString(5, release.getString("notes"));
      setInteger(cs, 6, release.getInteger("installer"));
      cs.registerOutParameter(7, Types.INTEGER);

      cs.execute();

      // The generated key is stored back into the form under release so the caller can pass it to
      // addBinary; the method returns that same key.
      release.put("release", Integer.valueOf(cs.getInt(7)));

      return release.getInteger("release");
    } finally {
      close(cs);
    }
  }

  /**
   * Inserts one releasebinaries row linking a release to a binary version, the link the binaries
   * cursor of findByPrimaryKey and findByPlatform reads; returns the update count from
   * executeUpdate.
   */
  public static int addBinary(Connection conn, Integer releaseID, Integer binversionID) throws SQLException {
    PreparedStatement ps = null;
    try {
      ps = conn.prepareStatement("INSERT INTO delivery.releasebinaries (release, binversion) VALUES (?,?) ");
      setInteger(ps, 1, releaseID);
      setInteger(ps, 2, binversionID);

      return ps.executeUpdate();
    } finally {
      close(ps);
    }
  }
}
