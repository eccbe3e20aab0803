/*
 * Loads portals from portal.portals. get fetches one by primary key or by id, together with its
 * localized name and the ordered names of its user attributes. search returns a paged, sorted list
 * joined to master.billings. The shorter get overloads pass null for whichever key they were not
 * given. initBean builds a Portal and drains the nested attribute cursor when the query included
 * it.
 */
package com.telnoria.common.portal;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.SQLParam;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.util.Functions;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

public class Portals extends BaseDB {

  public static Portal get(Connection connection, Long portalPk, Locale locale) throws SQLException {
    return get(connection, portalPk, null, locale);
  }

  public static Portal get(Connection connection, String portalId, Locale locale) throws SQLException {
    return get(connection, null, portalId, locale);
  }

  public static Portal get(Connection connection, Long portalPk, String portalId, Locale locale) throws SQLException {
    SQLQuery query = new SQLQuery();
    SQLParam lcode = new SQLParam(Functions.getLcode3(locale), SQLParam.Type.STRING, false);
    query.sel.add("p.portal, p.billing, p.id, p.logo, p.supportemail, p.enabled, portal.it(name_it, ?) name", lcode);
    // A nested cursor lists the portal's attribute names in seq order; lcode is bound again
    // because this placeholder is separate from the one in the line above.
    query.sel.add("cursor (select portal.it(name_it, ?) name from portal.portaluserattrs where portal = p.portal order by seq) attrs_csr", lcode);
    query.frm.add("portal.portals p");
    // The id argument is lowercased before comparison, so "Demo" finds a portal stored as "demo".
    query.whr.add("p.id = lower(?)", portalId);
    query.whr.add("p.portal = ?", portalPk);
    ResultSet rs = null;
    PreparedStatement st = null;
    try {
      st = query.getPreparedStatement(connection);
      rs = st.executeQuery();
      // Only the first row is mapped; with no row, the method falls through to return null.
      if (rs.next())
        return initBean(rs, locale);
    }
    finally {
      close(rs, st);
    }
    return null;
  }

  public static Data search(Connection connection, Locale locale, PagingContext paging, SortingContext sorting, String id, String billTo)
      throws SQLException {
    SQLQuery query = new SQLQuery(sorting, paging, "id");
    SQLParam lcode = new SQLParam(Functions.getLcode3(locale), SQLParam.Type.STRING, false);
    query.sel.add("p.portal, p.billing, b.billto customer, p.id, p.logo, p.enabled");
    query.sel.add("portal.it(p.name_it, ?) name", lcode);
    query.frm.add("portal.portals p, master.billings b");
    // Only portals with a matching billing row appear, and customer is that billing's billto.
    query.whr.add("p.billing = b.billing");
    // Both filters are case-insensitive substring matches, on the portal id and on billto.
    query.whr.add("instr(lower(p.id), lower(?)) > 0", id);
    query.whr.add("instr(lower(b.billto), lower(?)) > 0", billTo);
    return query.executeQuery(connection);
  }

  private static Portal initBean(ResultSet rs, Locale locale) throws SQLException {
    Portal bean = new Portal();
    bean.setPrimaryKey(getLong(rs, "portal"));
    bean.setId(rs.getString("id"));
    bean.setBilling(getLong(rs, "billing"));
    bean.setLogo(rs.getString("logo"));
    bean.setSupportEmail(rs.getString("supportemail"));
    bean.setEnabled(rs.getString("enabled"));
    bean.setName(rs.getString("name"));
    // search selects no attrs_csr, so the cursor is read only when present; each name is added in
    // cursor order, and the cursor is closed afterwards.
    if (hasColumn(rs, "attrs_csr")) {
      ResultSet csr = (ResultSet) rs.getObject("attrs_csr");
      while (csr.next()) {
        bean.addAttrName(csr.getString("name"));
      }
      close(csr);
    }
    bean.setLocale(locale);
    return bean;
  }

}
