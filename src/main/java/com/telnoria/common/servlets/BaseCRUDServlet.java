/*
 * Routes each request to a list, view, create, edit or delete handler by matching the request URI
 * against five patterns. Anything else goes to custom, which rejects the URL unless a subclass
 * overrides it. init reads page and URI settings from init parameters into protected fields for
 * subclasses to use. execute receives an open connection from its caller and passes it unchanged
 * to the chosen handler.
 */
package com.telnoria.common.servlets;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public abstract class BaseCRUDServlet extends DatabaseImpl
{
  private static Logger logger = Logger.getLogger( BaseCRUDServlet.class );
  
  /**
   * Target pages and URIs for each action, read once in init; each holds whatever getInitParm
   * returns for the parameter of the same name.
   */
  protected String m_createPage;
  protected String m_createUri;
  protected String m_deletePage;
  protected String m_deleteUri;
  protected String m_editPage;
  protected String m_editUri;
  protected String m_listPage;
  protected String m_listUri;
  protected String m_viewPage;
  protected String m_viewUri;
  
  /**
   * Each pattern must match the whole URI: a slash, at least one character, a slash, the action
   * word, then anything. So /app/orders/viewAll counts as a view request, while /view alone
   * matches no pattern.
   */
  protected Pattern viewPattern = Pattern.compile("/.+/view.*");
  protected Pattern createPattern = Pattern.compile("/.+/create.*");
  protected Pattern editPattern = Pattern.compile("/.+/edit.*");
  protected Pattern deletePattern = Pattern.compile("/.+/delete.*");
  protected Pattern listPattern = Pattern.compile("/.+/list.*");

  public void init() throws ServletException
  {
    m_viewPage = getInitParm( "viewPage" );
    m_createPage = getInitParm( "createPage" );
    m_deletePage = getInitParm( "deletePage" );
    m_editPage = getInitParm( "editPage" );
    m_listPage = getInitParm( "listPage" );
    m_createUri = getInitParm( "createUri" );
    m_deleteUri = getInitParm( "deleteUri" );
    m_editUri = getInitParm( "editUri" );
    m_listUri = getInitParm( "listUri" );
    m_viewUri = getInitParm( "viewUri" );
  }
  
  protected void execute( HttpServletRequest request, HttpServletResponse response, Connection connection )
    throws IOException, ServletException, SQLException
  {
    String requestURI = request.getRequestURI();
    logger.debug( "Request URI: " + requestURI );
    
    // The first pattern that matches wins, so /x/edit/list is handled as a list because the list
    // pattern is tried before edit.
    if ( listPattern.matcher( requestURI ).matches() )
    {
      logger.debug( "List request" );
      list( request, response, connection );
    }
    else if ( viewPattern.matcher( requestURI ).matches() )
    {
      logger.debug( "View request" );
      view( request, response, connection );
    }
    else if ( createPattern.matcher( requestURI ).matches() )
    {
      logger.debug( "Create request" );
      create( request, response, connection );
    }
    else if ( editPattern.matcher( requestURI ).matches() )
    {
      logger.debug( "Edit request" );
      edit( request, response, connection );
    }
    else if ( deletePattern.matcher( requestURI ).matches() )
    {
      logger.debug( "Delete request" );
      delete( request, response, connection );
    }
    else
    {
      // Reached only when none of the five action patterns matches.
      custom( request, response, connection );
    }
  }

  /**
   * By default an unmatched URI becomes a ServletException naming it; subclasses override this to
   * serve further URLs.
   */
  protected void custom( HttpServletRequest request, HttpServletResponse response, Connection connection ) 
    throws IOException, ServletException, SQLException
  {
    throw new ServletException( "Invalid URL: " + request.getRequestURI() );
  }
  
  protected abstract void create( HttpServletRequest request, HttpServletResponse response, Connection connection ) 
    throws IOException, ServletException, SQLException;
  
  protected abstract void delete( HttpServletRequest request, HttpServletResponse response, Connection connection ) 
    throws IOException, ServletException, SQLException;

  protected abstract void edit( HttpServletRequest request, HttpServletResponse response, Connection connection ) 
    throws IOException, ServletException, SQLException;

  protected abstract void list( HttpServletRequest request, HttpServletResponse response, Connection connection ) 
    throws IOException, ServletException, SQLException;

  protected abstract void view( HttpServletRequest request, HttpServletResponse response, Connection connection ) 
    throws IOException, ServletException, SQLException;

}
