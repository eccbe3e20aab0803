/*
 * Checks whether a path belongs to a user by joining the user's person record through
 * distributors, billing accounts and account URI links to the URI table, returning true when any
 * row matches.
 */
package com.telnoria.common.services;

import com.telnoria.common.database.BaseDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class Uris extends BaseDB {
  
  public static Boolean isAvailable(Connection connection, String path, String username) throws SQLException
  {
    Boolean result = null;
    PreparedStatement statement = null;

    try
    {
      statement = connection.prepareStatement( "select 1 " +
                                                                       "from services.uris u, services.accounturis au, services.accounts a, " +
                                                               "master.people p, master.distributors d " + 
                                                               "WHERE p.username = ? and p.person = d.person and d.billing = a.billing " +
                                                               "and a.account = au.account  and au.uri = u.uri and u.path = ?" );
      statement.setString( 1, username );
      statement.setString( 2, path );
      ResultSet results = statement.executeQuery();
      // Any row is enough: the query selects a constant, so only the existence of a match matters.
      while ( results.next() )
        result = true;
      results.close();
    }
    finally
    {
      close(statement);
    }
    
    // With no matching row, result is still null here and becomes false.
    if (result == null) result = false; 
    return result;
  }
}
