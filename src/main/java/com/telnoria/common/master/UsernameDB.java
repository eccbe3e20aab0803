/*
 * Reads and writes accounts in master.usernames and their roles in master.userroles through JDBC
 * statements on a connection the caller supplies and keeps. Password checks work in one of two
 * ways. Either SQL compares the stored column with Functions.encrypt of the input, or an already
 * encoded input is compared with the stored value in Java. insert, update and delete run the
 * account statement and the role statements on the same connection. update and delete go through
 * deleteUserRoles, while insert and update pass non-empty role collections to insertUserRoles.
 */
package com.telnoria.common.master;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.util.Functions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

import org.apache.log4j.Logger;

public final class UsernameDB extends BaseDB {

  private static Logger logger = Logger.getLogger(UsernameDB.class);
  
  public static boolean exists(Connection connection, String username) throws SQLException {
    // An empty name, as BaseDB's empty reports it, answers false without touching the database.
    if (empty(username)) {
      return false;
    }
    ResultSet rs = null;
    PreparedStatement st = null;
    try {
      st = connection.prepareStatement("SELECT username from master.usernames where username = ?");
      st.setString(1, username);
      rs = st.executeQuery();
      // True when at least one row matches; the row's contents are never read.
      return rs.next();
    }
    finally {
      close(rs);
      close(st);
    }
  }
  
  /**
   * Tests whether the input is identical to the current stored data in the db
   */
  public static boolean isPasswordMatch(Connection connection, String username, String password, boolean pwdEncoded) throws SQLException {
    // With pwdEncoded false the input is plain text, and the three-argument overload encrypts it
    // before comparing.
    if (!pwdEncoded) {
      return isPasswordMatch(connection, username, password);
    }
    else {
      if (empty(username) || empty(password)) {
        return false;
      }
      ResultSet rs = null;
      PreparedStatement st = null;
      try {
        st = connection.prepareStatement("SELECT username, password from master.usernames where username = ?");
        st.setString(1, username);
        rs = st.executeQuery();
        // is the username in the db
        if (rs.next()) {
          // is the encoded password from the db equal to the input password
          String dbPwdEncoded = rs.getString("password");
          // The input must already be in the stored form; equals returns false against a null
          // stored password, so an account without one never matches here.
          return password.equals(dbPwdEncoded);
        }
        else {
          return false;
        }
      }
      finally {
        close(rs);
        close(st);
      }
    }
  }
  
  public static boolean isPasswordMatch(Connection connection, String username, String password) throws SQLException {
    if (empty(username) || empty(password)) {
      return false;
    }
    ResultSet rs = null;
    PreparedStatement st = null;
    try {
      // The match happens in SQL: a row comes back only when both the name and the stored password
      // equal Functions.encrypt of the input.
      st = connection.prepareStatement("SELECT username from master.usernames where username = ? and password = ?");
      st.setString(1, username);
      st.setString(2, Functions.encrypt(password));
      rs = st.executeQuery();
      // is there a row
      return rs.next();
    }
    finally {
      close(rs);
      close(st);
    }
  }

  public static int insert(Connection conn, String username, String password, Collection<String> roles) throws SQLException {
    PreparedStatement ps = null;
    try {
      ps = conn.prepareStatement("insert into master.usernames(username, password) values (?,?)");
      ps.setString(1, username);
      ps.setString(2, Functions.encrypt(password));
      int n = ps.executeUpdate();
      // Roles are skipped when empty because insertUserRoles throws on an empty collection; the
      // account row is inserted either way, and only its count is returned.
      if (!empty(roles)) {
        int numRoles = insertUserRoles(conn, username, roles);
        logger.info("Inserted " + numRoles + " roles for username " + username);
      }
      return n;
    }
    finally {
      close(ps);
    }
  }
  
  public static int insertUserRoles(Connection connection, String username, Collection<String> roles) throws SQLException {
    // Both checks run before any statement is prepared, so a rejected call writes nothing.
    if (empty(username)) {
      throw new SQLException("Username cannot be null.");
    }
    if (empty(roles)) {
      throw new SQLException("Must have at least one role.");
    }
    PreparedStatement st = null; 
    try {
      // One statement is reused for every role, with both parameters rebound on each pass and each
      // key drawn from master.seq_userrole; duplicates in the collection each get their own row,
      // and roles "admin" and "user" give a return of 2.
      st = connection.prepareStatement("INSERT INTO master.userroles values (master.seq_userrole.nextval, ?, ?) ");
      int numInserted = 0;
      for (String role : roles) {
        st.setString(1, username);
        st.setString(2, role);
        numInserted += st.executeUpdate();
      }
      return numInserted;
    }
    finally {
      close(st);
    }
  }
  
  public static int update(Connection conn, String username, String password, Collection<String> roles) throws SQLException {
    PreparedStatement ps = null;
    try {
      ps = conn.prepareStatement("update master.usernames set password = ? where username = ?");
      ps.setString(1, Functions.encrypt(password));
      ps.setString(2, username);
      int n = ps.executeUpdate();
      // delete all user roles and re-insert them
      int numDeleted = deleteUserRoles(conn, username);
      logger.info("Deleted " + numDeleted + " roles from username " + username);
      if (!empty(roles)) {
        int numInserted = insertUserRoles(conn, username, roles);
        logger.info("Inserted " + numInserted + " roles for username " + username);
      }
      return n;
    }
    finally {
      close(ps);
    }
  }
  
  public static int delete(Connection conn, String username) throws SQLException {
    PreparedStatement ps = null;
    try {
      // delete user roles
      int n = deleteUserRoles(conn, username);
      logger.info("Deleted " + n + " roles from old username " + username);
      // delete username
      ps = conn.prepareStatement("delete from master.usernames WHERE username = ?");
      ps.setString(1, username);
      return ps.executeUpdate();
    }
    finally {
      close(ps);
    }
  }

  public static int deleteUserRoles(Connection connection, String username) throws SQLException {
    PreparedStatement st = null;
    try {
      st = connection.prepareStatement("DELETE FROM master.userroles WHERE username = ?");
      st.setString(1, username);
      // Returns the number of role rows removed, zero when the name had none.
      return st.executeUpdate();
    }
    finally {
      close(st);
    }
  }

}
