/*
 * Gives each request a connection from dataSource, hands it to the subclass's three-argument
 * execute, and closes it in finally whether the handler returns or throws.
 */
package com.telnoria.common.servlets;

import com.telnoria.common.util.Messages;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public abstract class BaseDBServlet extends BaseServlet {
  
  private static Logger logger = Logger.getLogger(BaseDBServlet.class);
  /**
   * Must be assigned before any request arrives, since execute dereferences it without a null
   * check.
   */
  protected DataSource dataSource;
  
  protected void execute( HttpServletRequest request, HttpServletResponse response )
  throws ServletException, IOException {

    String requestURI = request.getRequestURI();
    logger.debug( "Request URI: " + requestURI );

    Connection connection = null;
    try {
      connection = dataSource.getConnection();
      // A null connection forwards the user to the logoutUri context parameter with a
      // database-unavailable message instead of running the handler.
      if ( connection == null )
      {
        forward( request, response, getContextParm( "logoutUri" ), Messages.get( MY_BUNDLE, "error.database.unavailable" ) );
        return;
      }
      execute(request, response, connection);
    }
    catch (SQLException e) {
      logger.error(e.getMessage(), e);
      // Undoes uncommitted work before the SQLException is rethrown wrapped in a ServletException.
      rollback(connection);
      throw new ServletException(e.getMessage(), e);
    }
    finally {
      close(connection);
    }
  }
  
  protected abstract void execute( HttpServletRequest request, HttpServletResponse response, Connection connection )
    throws ServletException, IOException, SQLException;
}
