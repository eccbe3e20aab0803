/*
 * Lists the custom user attributes defined for a portal, found by its id, in seq order with names
 * localized through portal.it. getByPortal returns only the definitions. getByUser also
 * outer-joins portal.userattrs to attach one user's stored values. initBean serves both by
 * checking which columns the result set carries.
 */
package com.telnoria.common.portal;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.SQLParam;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.util.Functions;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PortalUserAttrs extends BaseDB {

  public static List<CustomAttribute> getByPortal(Connection conn, String portalId, Locale locale) throws SQLException {
    SQLQuery sql = new SQLQuery();
    SQLParam lcode = new SQLParam(Functions.getLcode3(locale), SQLParam.Type.STRING, false);
    try {
      // lcode fills the placeholder inside portal.it, giving each attribute name in the
      // three-letter language code that Functions.getLcode3 derives from the locale.
      sql.sel.add("a.attr, a.id, portal.it(a.name_it, ?) name, a.type, a.required, a.portal, a.seq", lcode);
      sql.frm.add("portal.portaluserattrs a, portal.portals p");
      sql.whr.add("a.portal = p.portal");
      sql.whr.add("p.id = ?", portalId);
      sql.ord.add("a.seq");
      List<CustomAttribute> list = new ArrayList<CustomAttribute>();
      ResultSet rs = sql.executeStatement(conn);
      while (rs.next()) {
        list.add(initBean(rs));
      }
      return list;
    } finally {
      sql.close();
    }
  }

  public static List<CustomAttribute> getByUser(Connection conn, Long userPk, String portalId, Locale locale) throws SQLException {
    SQLQuery sql = new SQLQuery();
    SQLParam lcode = new SQLParam(Functions.getLcode3(locale), SQLParam.Type.STRING, false);
    try {
      sql.sel.add("a.attr, a.id, portal.it(a.name_it, ?) name, a.type, a.required, a.portal, a.seq", lcode);
      sql.sel.add("u.userpk, u.value");
      sql.frm.add("portal.portaluserattrs a, portal.portals p, portal.userattrs u");
      sql.whr.add("a.portal = p.portal");
      // The outer joins keep every attribute of the portal even when the user has no stored value;
      // in that case userpk and value come back null.
      sql.whr.add("a.attr = u.attr(+)");
      sql.whr.add("u.userpk(+) = ?", userPk);
      sql.whr.add("p.id = ?", portalId);
      sql.ord.add("a.seq");
      List<CustomAttribute> list = new ArrayList<CustomAttribute>();
      ResultSet rs = sql.executeStatement(conn);
      while (rs.next()) {
        list.add(initBean(rs));
      }
      return list;
    }
    finally {
      sql.close();
    }
  }

  private static CustomAttribute initBean(ResultSet rs) throws SQLException {
    CustomAttribute bean = new CustomAttribute();
    bean.setPrimaryKey(getLong(rs, "attr"));
    bean.setId(rs.getString("id"));
    bean.setName(rs.getString("name"));
    bean.setPortal(getLong(rs, "portal"));
    bean.setRequired(rs.getString("required"));
    bean.setSeq(getInteger(rs, "seq"));
    bean.setType(rs.getString("type"));
    // getByPortal selects no userpk or value columns, so these are read only when present and
    // otherwise stay unset on the bean.
    if (hasColumn(rs, "userpk")) {
      bean.setUserPk(getLong(rs, "userpk"));
    }
    if (hasColumn(rs, "value")) {
      bean.setValue(rs.getString("value"));
    }
    return bean;
  }

}
