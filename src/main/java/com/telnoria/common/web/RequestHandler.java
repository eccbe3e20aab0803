/*
 * Base class for request handlers that holds a servlet context, a data source and the
 * RequestHelper for that context, and exposes them to subclasses through small delegates.
 * Parameter, timestamp, locale, redirect and JSON calls go to static RequestHelper methods.
 * Forwarding, context lookups, resource bundles and errors go through the helper instance fetched
 * in the constructor. Paging and sorting contexts are built fresh from the request on each call,
 * and messages are looked up through Messages with the helper's resource bundle.
 */
package com.telnoria.common.web;

import com.telnoria.common.util.Functions;
import com.telnoria.common.util.Messages;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

public class RequestHandler {
	private ServletContext servletContext = null;
	private DataSource dataSource = null;
	protected RequestHelper requestHelper = null;

	public RequestHandler(ServletContext servletContext, DataSource dataSource) {
		this.servletContext = servletContext;
		this.dataSource = dataSource;
		// Fetched once from the servlet context; forward, the context lookups, getResourceBundle,
		// getMessage and addError all read it.
		this.requestHelper = RequestHelper.getInstance(servletContext);
	}

	public String getResourceBundle() {
		return requestHelper.getResourceBundle();
	}

	public ServletContext getServletContext() {
		return servletContext;
	}

	protected Connection getConnection() throws SQLException {

		Connection connection = dataSource.getConnection();
		// Auto-commit is off, so each caller owns the transaction and must commit or roll back
		// before closing the connection.
		if(connection != null) connection.setAutoCommit(false);
		return connection;
	}

	protected final String getUri(HttpServletRequest request) {
		return RequestHelper.getUri(request);
	}

	/**
	 * Forwarding goes through the helper instance, unlike redirect below, which is a static call.
	 */
	protected void forward(HttpServletRequest request, HttpServletResponse response, String uri) throws ServletException, IOException {
		requestHelper.forward(request,response,uri);
	}

	protected void redirect(HttpServletRequest request, HttpServletResponse response, String uri) throws IOException {
		RequestHelper.redirect(request,response,uri);
	}

	protected void sendJSON(HttpServletResponse response, String output, int status) throws IOException {
        // Passes null for time and event, so only the body and status are supplied.
        RequestHelper.sendJSON(response,output,status,null,null);
    }

    protected void sendJSON(HttpServletResponse response, String output, int status, Integer time, String event) throws IOException {
        RequestHelper.sendJSON(response,output,status,time,event);
    }

	/**
	 * Context attributes and parameters are read through the helper instance and may raise
	 * ServletException.
	 */
	protected final Object getContextAttribute(String name) throws ServletException {
		return requestHelper.getContextAttribute(name);
	}

	protected final String getContextParm(String name) throws ServletException {
		return requestHelper.getContextParm(name);
	}

	protected final String getParm(HttpServletRequest request, String key) {
		return RequestHelper.getParm(request,key);
	}

	protected final Boolean getBooleanParm(HttpServletRequest request, String key) {
		return RequestHelper.getBooleanParm(request,key);
	}

	protected final Boolean getBooleanParm(HttpServletRequest request, String key, boolean nullIfEmpty) {
		return RequestHelper.getBooleanParm(request,key,nullIfEmpty);
	}

	protected final Integer getIntegerParm(HttpServletRequest request, String key) {
		return RequestHelper.getIntegerParm(request,key);
	}

	protected final BigDecimal getBigDecimalParm(HttpServletRequest request, String key) {
		return RequestHelper.getBigDecimalParm(request,key);
	}

	protected final Float getFloatParm(HttpServletRequest request, String key) {
		return RequestHelper.getFloatParm(request,key);
	}

	protected final Double getDoubleParm(HttpServletRequest request, String key) {
		return RequestHelper.getDoubleParm(request,key);
	}

	protected final Long getLongParm(HttpServletRequest request, String key) {
		return RequestHelper.getLongParm(request,key);
	}

	protected final String[] getParmNames(HttpServletRequest request, String prefix) {
		return RequestHelper.getParmNames(request,prefix);
	}

	/**
	 * The timestamp and date delegates each pass null as the last argument to RequestHelper.
	 */
	protected final Timestamp getTimestampParm(HttpServletRequest request, String key, String format) throws IOException {
		return RequestHelper.getTimestampParm(request,key,format,null);
	}

	protected final Timestamp getTimestampParm(HttpServletRequest request, String key, boolean resetMins, boolean toEnd) throws IOException {
		return RequestHelper.getTimestampParm(request,key,resetMins,toEnd,null);
	}

	protected final Timestamp getTimestampParmShort(HttpServletRequest request, String key) throws IOException {
		return RequestHelper.getTimestampParmShort(request,key,null);
	}

	protected final Date getDateParm(HttpServletRequest request, String key, String format) {
		return RequestHelper.getDateParm(request,key,format,null);
	}

	/**
	 * Public, unlike the other request delegates, so code outside subclasses can test a request
	 * with it.
	 */
	public final boolean isMultipartContent(HttpServletRequest request) {
		return RequestHelper.isMultipartContent(request);
	}

	protected final String getButtonClicked(HttpServletRequest request) {
		return RequestHelper.getButtonClicked(request);
	}

	protected final Object[] getParameterValues(HttpServletRequest request, String key, Field.Type type) {
		return RequestHelper.getParmValues(request,key,type);
	}

	/**
	 * @param defaultMax Default maximum number of rows per page - uses the default if null.
	 */
	protected final PagingContext getPaging(HttpServletRequest request, Integer defaultMax) {
		// Builds a new PagingContext on every call from p_first, p_max and the servlet path, so
		// the handler keeps no paging state.
		return new PagingContext(request,defaultMax);
	}

	protected final PagingContext getPaging(HttpServletRequest request) {
		// A null default makes the context use PagingContext.MAX_DEFAULT, 25 rows, when p_max is
		// absent or not a number.
		return new PagingContext(request,null);
	}

	protected final SortingContext getSorting(HttpServletRequest request) {
		return new SortingContext(request);
	}

	protected Locale getLocale(HttpServletRequest request) {
		return RequestHelper.getLocale(request);
	}

	/**
	 * Returns a localized message.
	 * @param key A key.
	 * @param objects A list of strings for values to replace corresponding positions in the parameterized message.
	 * @return A String value looked up from the given resource bundle.
	 */
	protected String getMessage(String key, String... objects) {
		// Uses the JVM default locale, not the client's; the request overload below uses the
		// client's locale instead.
		return Messages.get(requestHelper.getResourceBundle(),key,objects,Locale.getDefault());
	}

	/**
	 * Returns a localized message.
	 * @param key A key.
	 * @param objects A list of strings for values to replace corresponding positions in the parameterized message.
	 * @return A String value looked up from the resource bundle using the locale resolved from the given request.
	 */
	protected String getMessage(HttpServletRequest request, String key, String... objects) {
        // Same lookup, with the locale taken from RequestHelper.getLocale for this request.
        return Messages.get(requestHelper.getResourceBundle(),key,objects,RequestHelper.getLocale(request));
	}

	/**
	 * Retrieves an error message from the session, falling back to the request parameter.
	 * @param request A request object.
	 * @return A string value for the scoped error message, or <code>null</code> if one wasn't set/found.
	 */
    public static String getServiceError(HttpServletRequest request) {
        // getSession() with no argument creates a session if none exists, so reading the error can
        // start one.
        String error = (String)request.getSession().getAttribute("serviceError");
        // A blank session value counts as unset, so the request parameter is consulted instead.
        if(error == null || "".equals(error.trim())) {
        	error = request.getParameter("serviceError");
        }
        // A session value of "  Timeout " returns "Timeout"; with nothing in the session and a
        // parameter of "  ", the result is an empty string rather than null.
        return (error != null ? error.trim() : error);
    }

    protected void addError(String key, Map<String,Object> element, String id, Locale locale, String... objects) {
    	requestHelper.addError(key,element,id,locale,objects);
    }

    protected void addError(String key, Map<String,Object> element, String id, String... objects) {
    	// The locale is fixed to Locale.US; the overload above takes an explicit locale.
    	requestHelper.addError(key,element,id,Locale.US,objects);
    }

    /**
     * This and the two byte-length methods below pass straight through to Functions; the
     * byte-length ones are public, so code outside subclasses can call them.
     */
    protected boolean empty(Object value) {
		return Functions.empty(value);
	}

	public int validateByteLength(String value, int min, int max) {
		return Functions.validateByteLength(value,min,max);
	}

	public int getByteLength(String value) {
		return Functions.getByteLength(value);
	}

}
