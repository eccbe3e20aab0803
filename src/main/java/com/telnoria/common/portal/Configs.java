/*
 * Reads rows of the configs table into Config beans. It can load all of them, optionally only
 * those whose parameter starts with a given prefix, keyed by parameter name, or load one by exact
 * parameter. A config's value is its own value column when set; otherwise it is localized text
 * looked up through value_it for the requested language.
 */
package com.telnoria.common.portal;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.SQLParam;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.util.Functions;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Configs extends BaseDB {

  public static Map<String, Config> findAll(Connection conn) throws SQLException {
    return findAll(conn, null, null);
  }

  public static Map<String, Config> findAll(Connection conn, Locale locale) throws SQLException {
    return findAll(conn, locale, null);
  }

  public static Map<String, Config> findAll(Connection conn, Locale locale, String filter) throws SQLException {
    // Locale.ENGLISH gives "ENG", and a null locale leaves lcode null.
    String lcode = (locale != null ? locale.getISO3Language().toUpperCase() : null);
    SQLQuery sql = new SQLQuery();
    // coalesce takes the config's own value first, then the text in the requested language, then
    // the text in the itext's default language.
    sql.sel.add("c.config, c.parameter, c.descr, coalesce(c.value, l.text, ld.text) value");
    sql.frm.add("configs c, itexts i, itextlangs l, itextlangs ld");
    sql.whr.add("c.parameter like ?||'%'", filter);
    // These outer joins keep configs that have no itext or no translation; their value then comes
    // from c.value or ends up null.
    sql.whr.add("c.value_it = i.itext (+)");
    sql.whr.add("i.itext = l.itext(+)");
    sql.whr.add("l.lcode(+) = ?", lcode);
    sql.whr.add("i.itext = ld.itext(+)");
    sql.whr.add("ld.lcode(+) = i.defaultlcode");
    Map<String, Config> map = new HashMap<String, Config>();
    try {
      ResultSet rs = sql.executeStatement(conn);
      while (rs.next()) {
        Config bean = initBean(rs);
        // The map is keyed by the trimmed parameter, so a later row with the same parameter
        // replaces an earlier one.
        map.put(bean.getParameter(), bean);
      }
    } finally {
      sql.close();
    }
    return map;
  }

  public static Config get(Connection conn, String parameter) throws SQLException {
    return get(conn, parameter, null);
  }

  public static Config get(Connection conn, String parameter, Locale locale) throws SQLException {
    SQLQuery sql = new SQLQuery();
    SQLParam lcode = new SQLParam(Functions.getLcode3(locale), SQLParam.Type.STRING, false);
    sql.sel.add("config, parameter, descr, coalesce(value, it(value_it, ?)) value", lcode);
    sql.frm.add("configs");
    sql.whr.add("parameter = ?", parameter);
    try {
      ResultSet rs = sql.executeStatement(conn);
      // Returns null when no config has that parameter; only the first row is mapped.
      return rs.next() ? initBean(rs) : null;
    } finally {
      sql.close();
    }
  }

  private static Config initBean(ResultSet rs) throws SQLException {
    Config bean = new Config();
    bean.setPrimaryKey(getInteger(rs, "config"));
    bean.setDescr(rs.getString("descr"));
    // The parameter is always trimmed; the value is trimmed only when present.
    bean.setParameter(rs.getString("parameter").trim());
    String value = rs.getString("value");
    bean.setValue(value != null ? value.trim() : value);
    return bean;
  }

}
