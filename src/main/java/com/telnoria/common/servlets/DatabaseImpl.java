package com.telnoria.common.servlets;

import com.telnoria.common.database.DBUtil;
import com.telnoria.common.util.Functions;
import com.telnoria.common.web.SessionManager;
import com.telnoria.common.web.UriHandler;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Extends BaseServlet to handle database connections and dispatch requests
 * to their handlers.
 */
public abstract class DatabaseImpl extends BaseServlet {

	// Static Members
	private static Logger logger = Logger.getLogger(DatabaseImpl.class);

	/**
	 * Returns null when no DataSource is configured. Every connection handed out has auto-commit
	 * off, so a handler's changes stay uncommitted until it commits. The caller owns the
	 * connection and must close it.
	 */
	protected Connection getConnection() throws SQLException {
		Connection connection = null;

		DataSource datasource = getDataSource();
		if (datasource != null) {
			connection = datasource.getConnection();
			if (connection != null) {
				connection.setAutoCommit(false);
			}
		}

		return connection;
	}

	/**
	 * Calls initConstants(connection) to initialize several values based on
	 * the database environment.
	 */
	protected void initConstants() {

		Connection c = null;
		try {

			// Failures here, including a null connection, are only logged so startup continues.
			// The connection is closed in finally even if initConstants(c) throws.
			c = this.getConnection();
			initConstants(c);
		} catch (Throwable t) {

			logger.error("Error while trying to determine database: "
					+ t.getMessage(), t);
		} finally {

			try {
				if (c != null) {
					c.close();
				}
			} catch (SQLException e) {

				logger.error("Exception closing connection: " + e.getMessage(),
						e);
			}
		}
	}

	/**
	 * <p>
	 * Determines the Database based on the submitted connection and stores it
	 * in the ServletContext attribute APPLICATION_DATABASE.
	 * </p>
	 * <p>
	 * Also initializes several ServletContext attributes holding default
	 * values, such as the default date and timestamp formats.
	 * </p>
	 * 
	 * @param conn
	 *            the connection used to determine the database
	 */
	protected void initConstants(Connection conn) {

		try {

			// determine database using submitted connection
			logger.info("Attempting to determine database from datasource.");
			// All attributes below share this try, so if the database cannot be determined, none
			// of the format or tag attributes are set either.
			DBUtil.Database d = DBUtil.getDatabase(conn);
			this.setContextAttribute("APPLICATION_DATABASE", d);
			logger.info("Application configured for database " + d);

			// default formats for date (and timestamp) values
			this.getServletContext().setAttribute("DATE_FORMAT",
					Functions.DateTimeFormat.dateDay.format);
			this.getServletContext().setAttribute(
					"DATE_JQCAL_FORMAT",
					Functions.DateTimeFormat.dateDay.jqFormat);
			this.getServletContext().setAttribute(
					"DATE_JSCAL_FORMAT",
					Functions.DateTimeFormat.dateDay.jsFormat);
			this.getServletContext().setAttribute(
					"DATE_DISPLAY_FORMAT",
					Functions.DateTimeFormat.dateDay.displayFormat);

			this.getServletContext().setAttribute(
					"TIMESTAMP_FORMAT",
					Functions.DateTimeFormat.timestampMinute.format);
			this.getServletContext().setAttribute(
					"TIMESTAMP_JQCAL_FORMAT",
					Functions.DateTimeFormat.timestampMinute.jqFormat);
			this.getServletContext().setAttribute(
					"TIMESTAMP_JSCAL_FORMAT",
					Functions.DateTimeFormat.timestampMinute.jsFormat);
			this.getServletContext().setAttribute(
					"TIMESTAMP_DISPLAY_FORMAT",
					Functions.DateTimeFormat.timestampMinute.displayFormat);
			// The extended display format comes from timestampSecond; every other timestamp
			// attribute comes from timestampMinute.
			this.getServletContext().setAttribute(
					"TIMESTAMP_EXTENDED_DISPLAY_FORMAT",
					Functions.DateTimeFormat.timestampSecond.displayFormat);
			this.getServletContext().setAttribute(
					"TIMESTAMP_DISPLAY_FORMAT_TZ",
					Functions.DateTimeFormat.timestampMinute
							.displayFormatTz);

			// standard attribute names for messages and errors
			this.getServletContext().setAttribute("CONFIRMATION_TAG",
					"confirmation");
			this.getServletContext().setAttribute("ERROR_TAG",
					"serviceError");
			this.getServletContext().setAttribute("ERRORS_TAG",
					"serviceErrors");
			// This value must match the "Global_Error" key that execute puts into the errors map.
			this.getServletContext().setAttribute("GLOBAL_ERROR_KEY",
					"Global_Error");

			// allow jsp visibility to ResourceBundle
			this.getServletContext().setAttribute("MY_BUNDLE",
					MY_BUNDLE);

		} catch (Throwable t) {

			logger.error("Error while trying to determine database: "
					+ t.getMessage(), t);
		}
	}

	protected abstract DataSource getDataSource();

	protected abstract SessionManager getSessionManager(
			HttpServletRequest request);

	protected abstract UriHandler getUriHandler(String uri);

	@Override
	protected void execute(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// One connection per request, closed in finally on every path, including the early
		// returns.
		Connection conn = null;

		try {
			conn = this.getConnection();

			// Ajax requests get a JSON reply with HTTP 200 and their own code (10 here, and 15, 16
			// and 17 below). Page requests are forwarded to the errorUri context parameter.
			if (conn == null) {

				// no database connection available
				if (isAjax(request)) {
					this.sendJSON(response, "", 200, 10,
							getMessage("error.database.unavailable"), true);
					return;
				}

				// If page request go to error page
				Map<String, String> errors = new HashMap<String, String>();
				errors.put("Global_Error",
						getMessage("error.database.unavailable"));
				request.setAttribute("errors", errors);
				this.forward(request, response, this.getContextParm("errorUri"));
				return;
			}

			execute(request, response, conn);
		} catch (SQLException e) {

			// Only SQLException triggers a rollback; any other exception goes straight to the
			// close in finally.
			logger.error(e.getMessage(), e);
			if (conn != null) {
				try {
					// roll back any database actions attempted during the
					// request
					conn.rollback();
				} catch (SQLException e2) {

					logger.error("Exception rolling back connection for request "
							+ request.getRequestURI() + ": " + e2.getMessage(), e2);
				}
			}
			// If the rollback fails, that is only logged; the original SQLException is the one
			// rethrown.
			throw new ServletException(e.getMessage(), e);
		} finally {

			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {

				logger.error("Exception closing connection for request "
						+ request.getRequestURI() + ": " + e.getMessage(), e);
			}
		}
	}

	// checking access and reflecting
	protected void execute(HttpServletRequest request,
			HttpServletResponse response, Connection conn) throws IOException,
			ServletException, SQLException {

		try {
			// A null handler means no handler is registered for the requested uri.
			UriHandler uriHandler = getUriHandler(getUri(request));

			if (logger.isDebugEnabled())
				logger.debug("Processing URI with handler " + uriHandler);

			if (uriHandler == null) {

				// no handler is registered for the requested uri
				if (isAjax(request)) {
					sendJSON(response, "", 200, 15,
							getMessage("error.invalid.uri"), true);
					return;
				}

				// If page with error - go to error page
				Map<String, String> errors = new HashMap<String, String>();
				errors.put("Global_Error",
						getMessage("error.invalid.uri"));
				request.setAttribute("errors", errors);
				this.forward(request, response, this.getContextParm("errorUri"));
				return;
			}

			/*
			 * If the UriHandler requires authentication, the user must be
			 * authenticated and authorized to access the resource. If the uri
			 * is not verified for the user, the user is sent to the
			 * verification uri provided by the SessionManager (app specific),
			 * with the requested uri bookmarked.
			 */
			if (uriHandler.isAuthenticationRequired()) {
				SessionManager sm = this.getSessionManager(request);

				// Checks run in a fixed order: authenticated, then authorized for the uri, then
				// verified for the uri. Only a request passing all three reaches processUri.
				if (sm.isAuthenticated()) {

					String uri = this.getUri(request);
					if (sm.isAuthorized(uri)) {

						if (sm.isVerified(uri)) {

							processUri(uriHandler.getHandlerController(),
									uriHandler.getHandlerMethod(), request,
									response, conn);
						} else {
							// There is no ajax branch here, so an unverified ajax request is also
							// forwarded or redirected.
							String verificationUri = sm
									.getVerificationUri(request);
							if (Functions.empty(verificationUri)) {

								// application did not define a verification
								// uri - go to error page
								Map<String, String> errors = new HashMap<String, String>();
								errors.put("Global_Error",
										getMessage("error.unauthorized"));
								request.setAttribute("errors", errors);
								request.setAttribute("error.type", "auth");
								this.forward(request, response,
										this.getContextParm("errorUri"));
							} else {

								// getRequestURI excludes the query string, so it is appended. For
								// example, "/app/report" with query "id=7" is bookmarked as
								// "/app/report?id=7".
								String bookmark = request.getRequestURI();
								if (!Functions.empty(request.getQueryString())) {
									bookmark += "?" + request.getQueryString();
								}
								logger.debug("Bookmarking uri and executing authentication sequence. Bookmark: "
										+ bookmark);
								sm.setBookmark(bookmark);
								redirect(request, response, verificationUri);
							}
						}
					} else {

						// the user is not authorized for the requested uri
						if (isAjax(request)) {
							sendJSON(response, "", 200, 16,
									getMessage("error.unauthorized"), true);
							return;
						}

						// If page with error - go to error page
						Map<String, String> errors = new HashMap<String, String>();
						errors.put("Global_Error",
								getMessage("error.unauthorized"));
						request.setAttribute("errors", errors);
						request.setAttribute("error.type", "auth");
						this.forward(request, response,
								this.getContextParm("errorUri"));
					}

				} else {

					/*
					 * At this point, the user is not authenticated. Only a page
					 * request is redirected; an ajax request is denied.
					 */
					if (isAjax(request)) {
						// An unauthenticated ajax request gets code 17 and sets no bookmark.
						sendJSON(response, "", 200, 17,
								getMessage("error.filter.session.missing"), true);
						return;
					}

					String bookmark = request.getRequestURI();
					if (!Functions.empty(request.getQueryString())) {
						bookmark += "?" + request.getQueryString();
					}
					logger.debug("Bookmarking uri and executing authentication sequence. Bookmark: "
							+ bookmark);
					sm.setBookmark(bookmark);
					// The login target comes from the handler's getAuthUriPath, not from the
					// SessionManager.
					redirect(request, response, uriHandler.getAuthUriPath());
				}
			} else {

				processUri(uriHandler.getHandlerController(),
						uriHandler.getHandlerMethod(), request, response, conn);
			}
		} catch (SecurityException e) {
			throw new ServletException(e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			throw new ServletException(e.getMessage(), e);
		} catch (NoSuchMethodException e) {
			throw new ServletException(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			throw new ServletException(e.getMessage(), e);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof SQLException) {
				throw (SQLException) e.getCause();
			}
			throw new ServletException(e.getMessage(), e);
		} catch (InstantiationException e) {
			throw new ServletException(e.getMessage(), e);
		} catch (ClassNotFoundException e) {
			throw new ServletException(e.getMessage(), e);
		}
	}

	/**
	 * Calls the class and method provided with a reference to the request and
	 * response objects. If no class is provided, this class will be used.
	 * 
	 * @param className
	 *            The name of the class
	 * @param methodName
	 *            The name of the method
	 * @param request
	 *            The HttpServletRequest object associated with this call
	 * @param response
	 *            The HttpServletResponse object associated with this call
	 * @param connection
	 *            The database connection associated with this call
	 * @throws IllegalAccessException
	 *             Unable to instantiate the named class or invoke the method
	 * @throws InvocationTargetException
	 *             The invoked method or constructor threw an exception.
	 * @throws NoSuchMethodException
	 *             No method name was provided or the named method or
	 *             constructor could not be found.
	 * @throws InstantiationException
	 *             Unable to instantiate the named class
	 * @throws ClassNotFoundException
	 *             The named class could not be found
	 */
	protected void processUri(String className, String methodName,
			HttpServletRequest request, HttpServletResponse response,
			Connection connection) throws SecurityException,
			IllegalArgumentException, NoSuchMethodException,
			IllegalAccessException, InvocationTargetException,
			InstantiationException, ClassNotFoundException {

		if (logger.isDebugEnabled())
			logger.debug("Processing URI: className = " + className
					+ ", methodName = " + methodName);

		// An empty method name is reported as NoSuchMethodException, which execute wraps in a
		// ServletException.
		if (Functions.empty(methodName))
			throw new NoSuchMethodException("No method provided");

		Object o = null;
		Class<?> c = null;

		// With no class name, the method is looked up on this servlet's runtime class and its
		// superclasses.
		if (Functions.empty(className)) {
			// use this class if no class given
			o = this;
			c = o.getClass();
			if (logger.isDebugEnabled())
				logger.debug("No class name provided. Using this: "
						+ c.getName());
		} else {
			// Otherwise a new instance is created on every request. The class itself must declare
			// a (ServletContext, DataSource) constructor, reachable without setAccessible.
			c = Class.forName(className);
			Constructor<?> constructor = c.getDeclaredConstructor(
					ServletContext.class, DataSource.class);
			o = constructor.newInstance(getServletContext(), getDataSource());
		}

		// count starts at 1 and limits the superclass search in reflect.
		reflect(c, o, methodName, request, response, connection, 1);
	}


	/**
	 * recursive method for reflecting the superclass hierarchy using the base
	 * class that was loaded. Terminates at {@link Object} or after five
	 * classes have been searched.
	 * 
	 * @param c
	 *            the class to search for the method
	 * @param o
	 *            the object on which the method is invoked
	 * @param methodName
	 * @param request
	 * @param response
	 * @param connection
	 * @param count
	 *            (So that infinite recursion cannot occur)
	 */
	private void reflect(Class<?> c, Object o, String methodName,
			HttpServletRequest request, HttpServletResponse response,
			Connection connection, int count) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException,
			SecurityException, NoSuchMethodException {
		try {
			// getDeclaredMethod only sees methods declared in c itself, so inherited handlers are
			// found through the recursion below. The parameter types must be exactly
			// (HttpServletRequest, HttpServletResponse, Connection), and any return value is
			// ignored.
			Method m = c.getDeclaredMethod(methodName, new Class[] {
					HttpServletRequest.class, HttpServletResponse.class,
					Connection.class });
			// This lets private and protected handler methods be invoked.
			m.setAccessible(true);
			m.invoke(o, new Object[] { request, response, connection });
		} catch (NoSuchMethodException e) {
			// At most five classes are searched: c and four superclasses, for counts 1 to 5. The
			// last NoSuchMethodException, which names the last class tried, is rethrown.
			if (c == Object.class || count >= 5) {
				throw e;
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("Method "
							+ methodName
							+ " not found in class "
							+ c.getName()
							+ ". Trying super class "
							+ c.getSuperclass().getName());
				}
				reflect(c.getSuperclass(), o, methodName, request, response,
						connection, ++count);
			}
		}
	}
}
