package com.telnoria.common.servlets;

import com.telnoria.common.auth.UserBean;
import com.telnoria.common.util.Functions;
import com.telnoria.common.util.Messages;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.RequestHelper;
import com.telnoria.common.web.SortingContext;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Base class used for Server-side processing of URL requests. The execute()
 * method is overridden by each page.
 */
public abstract class BaseServlet extends HttpServlet {

	private static Logger m_logger = Logger.getLogger(BaseServlet.class);

	/** Name of the resource bundle used for message lookups */
	public static String MY_BUNDLE = "resources.messages";

	// the tag names for the html errros on jsp pages.
	public static final String ERROR_TAG = "serviceError";
	public static final String ERRORS_TAG = "serviceErrors";
	
	public static final String CONFIRMATION_TAG = "confirmation";

	// Context Attributes that should be available to the application.
	public static final String COUNTRY_LIST = "Country_List";
	public static final String STATE_LIST = "State_List";
	public static final String COUNTRY_USA = "Country_USA";

	// Attribute stored so Back button can work
	protected static final String REQUESTED_URI = "REQUESTED_URI";

	// Database key
	public static final String APPLICATION_DATABASE = "APPLICATION_DATABASE";

	protected static final String GLOBAL_ERROR_KEY = "Global_Error";

	/**
	 * Overrides the resource bundle used for message lookups. The default
	 * bundle is "resources.messages". For example: bundle:
	 * resources.common.messages
	 * 
	 * The resource bundle will then be assumed to be
	 * "resources.common.messages_locale.properties"
	 */
	public void setResourceBundle(String aBundle) {
		// MY_BUNDLE is static, so this changes the bundle for every BaseServlet subclass loaded by
		// the same class loader, not just this servlet, and it affects requests already in flight.
		MY_BUNDLE = aBundle;
	}

	/**
	 * GET is handled exactly like POST, including the encoding setup and the REQUESTED_URI
	 * attribute.
	 */
	protected void doGet(HttpServletRequest aRequest,
			HttpServletResponse aResponse) throws ServletException, IOException {
		// Delegate to the POST method
		doPost(aRequest, aResponse);
	}

	/**
	 * General operations
	 */
	protected void doPost(HttpServletRequest aRequest,
			HttpServletResponse aResponse) throws ServletException, IOException {
		try {
			// Every page knows to enable UTF-8 storage and display
			aRequest.setCharacterEncoding("UTF-8");
			aResponse.setContentType("text/html; charset=UTF-8");

			// Save the current URI for the back button so it can reload the
			// URI directly rather than the servlet.
			aRequest.setAttribute(REQUESTED_URI, getUri(aRequest));

			// Debug every request.
			RequestHelper.debugRequest(aRequest);

			// Pass along the URL to the actual implementation
			execute(aRequest, aResponse);
		} catch (Exception e) {
			// Every failure from the steps above, including IOException and ServletException
			// thrown by execute, reaches the container wrapped in a new ServletException that
			// carries the original message and cause.
			throw new ServletException(e.getMessage(), e);
		}
	}

	/**
	 * @param aDB
	 *            to close, can be null
	 */
	protected final void close(final Connection aDB) {
		if (aDB == null) {
			m_logger
					.warn("BaseServlet method 'close' called on null database Connection.");
		} else {
			try {
				// Close failures are logged at warn level and swallowed, so this can be used in
				// finally blocks.
				aDB.close();
			} catch (SQLException aE) {
				m_logger.warn(aE.getMessage());
			}
		}
	} // close

	/**
	 * @param aStatement
	 *            to close, can be null
	 */
	protected final void close(final Statement aStatement) {
		if (aStatement == null) {
			m_logger
					.warn("BaseServlet method 'close' called on null database Connection.");
		} else {
			try {
				aStatement.close();
			} catch (SQLException aE) {
				m_logger.warn(aE.getMessage());
			}
		}
	}

	/**
	 * @param aDB
	 *            to commit
	 */
	protected final void commit(final Connection aDB) throws SQLException {
		// A null connection is only logged; no exception reaches the caller, and nothing is
		// committed.
		if (aDB == null) {
			m_logger
					.error("BaseServlet method 'commit' called on null database Connection.");
		} else {
			try {
				// The exception is logged and then rethrown so that the caller can roll back.
				aDB.commit();
			} catch (SQLException aE) {
				m_logger.error(aE);
				throw aE;
			}
		}
	}

	/**
	 * @param aDB
	 *            to rollback
	 */
	protected final void rollback(final Connection aDB) {
		if (aDB == null) {
			m_logger
					.error("BaseServlet method 'rollback' called on null database Connection.");
		} else {
			try {
				// Rollback failures are logged and swallowed, so this can be called from a catch
				// block without masking the original error.
				aDB.rollback();
			} catch (SQLException aE) {
				m_logger.error(aE);
			}
		}
	} // rollback

	/**
	 * Returns the URI of the HTTP request.
	 */
	protected String getUri(HttpServletRequest aRequest) {
		return RequestHelper.getUri(aRequest);
	}

	/**
	 * Returns the parts of the URI statring after the first '/' after the
	 * domain name.
	 * 
	 * For example: http://app.example/data-grid/submitFilterOptions.do
	 * would return the 2 element list: "data-grid" and "submitFilterOptions.do"
	 */
	protected final List<String> getUriParts(HttpServletRequest aRequest) {
		return RequestHelper.getUriParts(aRequest);
	}

	/**
	 * Forward the request to aPath
	 */
	protected final void forward(HttpServletRequest aRequest,
			HttpServletResponse aResponse, String aPath)
			throws ServletException, IOException {
		// Log the event
		m_logger.debug("Forwarding to " + aPath);

		// Do it.
		getServletContext().getRequestDispatcher(aPath).forward(aRequest,
				aResponse);
	}

	/**
	 * Forward the request to aPath, passing aError along in the session or,
	 * without a session, as a request parameter.
	 */
	protected final void forward(HttpServletRequest aRequest,
			HttpServletResponse aResponse, String aPath, final String aError)
			throws ServletException, IOException {

		ServletContext ctx = getServletContext();

		// getSession(false) never creates a session. Without one, the error travels as the
		// "serviceError" query parameter, the same name as ERROR_TAG, which getServiceError falls
		// back to.
		HttpSession session = aRequest.getSession(false);

		if (session == null) {
			// URLEncoder.encode throws NullPointerException on a null string, so aError must be
			// non-null when there is no session.
			String url = aPath + "?serviceError="
					+ URLEncoder.encode(aError, "UTF-8");
			ctx.getRequestDispatcher(url).forward(aRequest, aResponse);
		} else {
			// Log the event
			m_logger.debug("Forwarding to " + aPath);

			// set the generic 'serviceError'
			session.setAttribute(ERROR_TAG, aError);

			// Do it.
			ctx.getRequestDispatcher(aPath).forward(aRequest, aResponse);
		}

	}

	/**
	 * Retrieve a required Object from the ServletContext
	 */
	protected final Object getContextAttribute(final String aName)
			throws ServletException {
		final Object attrib = getServletContext().getAttribute(aName);
		if (attrib == null) {
			// The message is resolved with the server default locale, since there is no request at
			// this point.
			final String errorMsg = getMessage(
					"error.servlet.contextattr.missing", aName);
			m_logger.error(errorMsg);
			throw new ServletException(errorMsg);
		}
		return attrib;
	}

	/**
	 * Retrieve a required string Context Parm.
	 */
	protected final String getContextParm(final String aName)
			throws ServletException {
		final String parm = getServletContext().getInitParameter(aName);
		if (parm == null) {
			final String errorMsg = getMessage(
					"error.servlet.contextparm.missing", aName);
			m_logger.error(errorMsg);
			throw new ServletException(errorMsg);
		}
		return parm;
	}

	/**
	 * Retrieve a string Init Parm, failing if it is required and missing.
	 */
	protected final String getInitParm(final String aName,
			final boolean aIsRequired) throws ServletException {
		// A present parameter is trimmed, so a blank value comes back as "" rather than null.
		final String parm = getInitParameter(aName);
		if (parm != null) {
			return parm.trim();
		}
		if (aIsRequired) {
			final String errorMsg = getMessage(
					"error.servlet.initparm.missing", aName);
			m_logger.error(errorMsg);
			throw new ServletException(errorMsg);
		} else {
			return null;
		}
	}

	/**
	 * Get a required init parm.
	 */
	protected final String getInitParm(final String aName)
			throws ServletException {
		return getInitParm(aName, true);
	}

	/**
	 * Get a traditional HTML request parameter. The returned string is never
	 * empty and has white space (on left and right) removed.
	 * 
	 * @return String trimmed request parameter, or null if the parameter does
	 *         not exist or is empty. This ensures that callers will treat
	 *         non-existent parameters equally.
	 */
	protected final String getParm(final HttpServletRequest aRequest,
			final String aRequestedParm) {
		// Get the parameter
		final String candidate = aRequest.getParameter(aRequestedParm);
		// Should never be null or empty
		if (Functions.empty(candidate)) {
			return null;
		}
		// Remove white space and return the result.
		return candidate.trim();
	} // getParm

	/**
	 * This same method as above except for sometimes we just have to have a
	 * default value.
	 */
	protected final String getParm(final HttpServletRequest aRequest,
			final String aRequestedParm, final String aDefaultValue) {
		// Get the parameter
		final String candidate = aRequest.getParameter(aRequestedParm);
		// Should never be null or empty
		if (Functions.empty(candidate)) {
			return aDefaultValue;
		}
		// Remove white space and return the result.
		return candidate.trim();
	} // getParm

	/**
	 * Gets a text string from a request, removing the carriage returns.
	 */
	protected final String getTextParm(final HttpServletRequest aRequest,
			final String aRequestedParm) {
		final String s = getParm(aRequest, aRequestedParm);
		if (s == null) {
			return null;
		}
		// "\\r" is a regex that removes carriage returns only, so a CRLF pair becomes a single LF.
		return s.replaceAll("\\r", "");
	}

	/**
	 * Gets a text string from a request, removing the carriage returns and
	 * making sure that it is no longer than aMaxLength (if it is longer, the
	 * left-most aMaxLength characters are returned).
	 */
	protected final String getTextParm(final HttpServletRequest aRequest,
			final String aRequestedParm, final int aMaxLength) {
		final String s = getTextParm(aRequest, aRequestedParm);
		if (s == null) {
			return null;
		}
		// Carriage returns are removed before the limit is applied. For example, with a limit of
		// 4, "abcdef" becomes "abcd", and "a\r\nb" becomes "a\nb" (3 characters, kept whole). A
		// negative aMaxLength makes substring throw.
		if (s.length() < aMaxLength) {
			return s;
		} else {
			return s.substring(0, aMaxLength);
		}
	}

	/**
	 * Intended to convert getParms (as they are usually Strings) to Booleans,
	 * using standard options..
	 */
	protected final Boolean getBooleanParm(final HttpServletRequest aRequest,
			final String aRequestedParm) {
		// Get the parameter
		final String candidate = getParm(aRequest, aRequestedParm);
		// do we really have an answer?
		if (Functions.empty(candidate)) {
			return null;
		}
		// Standard options...
		if ("any".equalsIgnoreCase(candidate)) {
			return null;
		}
		if ("all".equalsIgnoreCase(candidate)) {
			return null;
		}
		// Only true, 1, yes, y and on (any case) give TRUE; anything else, for example "no" or
		// "2", gives FALSE.
		if ("true".equalsIgnoreCase(candidate.trim())) {
			return new Boolean(true);
		}
		if ("1".equalsIgnoreCase(candidate.trim())) {
			return new Boolean(true);
		}
		if ("yes".equalsIgnoreCase(candidate.trim())) {
			return new Boolean(true);
		}
		if ("y".equalsIgnoreCase(candidate.trim())) {
			return new Boolean(true);
		}
		if ("on".equalsIgnoreCase(candidate.trim())) {
			return new Boolean(true);
		}
		return new Boolean(false);
	} // getBooleanParm

	/**
	 * Intended to convert getParms (as they are usually Strings) to Booleans,
	 * using standard options..
	 */
	protected final Boolean getBooleanParm(final HttpServletRequest aRequest,
			final String aRequestedParm, boolean aDefaultValue) {
		Boolean result = getBooleanParm(aRequest, aRequestedParm);
		// A null result, from a missing value or "any"/"all", is replaced by aDefaultValue, so
		// this overload never returns null.
		return result != null ? result.booleanValue() : aDefaultValue;
	}

	/**
	 * Intended to convert getParms (as they are usually Strings) to Integers.
	 * Null strings return null Integers.
	 */
	protected final Integer getIntegerParm(final HttpServletRequest aRequest,
			final String aRequestedParm) {
		// Get the parameter
		final String candidate = getParm(aRequest, aRequestedParm);
		// At least we have something
		if (Functions.empty(candidate)) {
			return null;
		}
		// try Integer.Parse
		try {
			// An unparseable value returns null, just like a missing one, so callers cannot tell
			// the two apart. An out-of-range value such as "3000000000" also fails to parse here
			// and yields null.
			return Integer.valueOf(Functions.removeSpaces(candidate));
		} catch (NumberFormatException aE) {
			return null;
		}
	} // getIntegerParm

	/**
	 * Intended to convert getParms (as they are usually Strings) to
	 * BigDecimals. Null strings return null BigDecimals.
	 */
	protected final BigDecimal getBigDecimalParm(
			final HttpServletRequest aRequest, final String aRequestedParm) {
		// Get the parameter
		final String candidate = getParm(aRequest, aRequestedParm);
		// At least we have something
		if (Functions.empty(candidate)) {
			return null;
		}
		// try Parse
		try {
			return new BigDecimal(Functions.removeSpaces(candidate));
		} catch (NumberFormatException aE) {
			return null;
		}
	} // getBigDecimalParm

	/**
	 * Intended to convert getParms (as they are usually Strings) to Floats.
	 * Null strings return null Floats.
	 */
	protected final Float getFloatParm(final HttpServletRequest aRequest,
			final String aRequestedParm) {
		// Get the parameter
		final String candidate = getParm(aRequest, aRequestedParm);
		// At least we have something
		if (Functions.empty(candidate)) {
			return null;
		}
		// try Parse
		try {
			return new Float(Functions.removeSpaces(candidate));
		} catch (NumberFormatException aE) {
			return null;
		}
	} // getFloatParm

	/**
	 * Intended to convert getParms (as they are usually Strings) to Doubles.
	 * Null strings return null Doubles.
	 */
	protected final Double getDoubleParm(final HttpServletRequest aRequest,
			final String aRequestedParm) {
		// Get the parameter
		final String candidate = getParm(aRequest, aRequestedParm);
		// At least we have something
		if (Functions.empty(candidate)) {
			return null;
		}
		// try Parse
		try {
			// Double parsing also accepts forms such as "NaN", "Infinity" and "1e3", so a non-null
			// result is not necessarily finite.
			return new Double(Functions.removeSpaces(candidate));
		} catch (NumberFormatException aE) {
			return null;
		}
	} // getDoubleParm

	/**
	 * Intended to convert getParms (as they are usually Strings) to Long.
	 * Null strings return null Longs.
	 */
	protected final Long getLongParm(final HttpServletRequest aRequest,
			final String aRequestedParm) {
		// Get the parameter
		final String candidate = getParm(aRequest, aRequestedParm);
		// At least we have something to.
		if (Functions.empty(candidate)) {
			return null;
		}
		// try Parse
		try {
			return Long.valueOf(Functions.removeSpaces(candidate));
		} catch (NumberFormatException aE) {
			return null;
		}
	} // getLongParm

	/**
	 * Get a list of parameter names that match a regular expression.
	 * 
	 * Similar to the function <code>request.getParameterNames()</code>, but
	 * this matches parameter names on a regular expression.
	 * 
	 * @param aRequest
	 * @param aRegEx
	 * @return an array, with no "holes", of matching request parm names.
	 */
	protected final String[] getParmNames(final HttpServletRequest aRequest,
			final String aRegEx) {
		final ArrayList<String> list = new ArrayList<String>();
		String name;
		for (final Enumeration<?> enumeration = aRequest.getParameterNames(); enumeration
				.hasMoreElements();) {
			name = (String) enumeration.nextElement();
			// String.matches requires the whole name to match. For example, "qty_\\d+" matches
			// "qty_12" but not "x_qty_12". An invalid pattern throws PatternSyntaxException.
			if (name.matches(aRegEx)) {
				list.add(name);
			}
		}
		// Names appear in the order the container enumerates them; when nothing matches, the
		// result is an empty array, never null.
		return list.toArray(new String[0]);
	} // getParmNames

	/**
	 * Gets a timestamp from the request.
	 */
	protected final Timestamp getTimestampParm(
			final HttpServletRequest aRequest, final String aRequestedParm) {
		return RequestHelper.getTimestampParm(aRequest, aRequestedParm, null);
	}

	/**
	 * Same as above but with time zone logic.
	 */
	protected final Timestamp getTimestampParm(
			final HttpServletRequest aRequest, final String aRequestedParm,
			TimeZone aTimeZone) {
		return RequestHelper.getTimestampParm(aRequest, aRequestedParm,
				aTimeZone);
	}

	/**
	 * Gets a timestamp from the request using the given date format.
	 */
	protected final Timestamp getTimestampParm(
			final HttpServletRequest aRequest, final String aRequestedParm,
			final String aRequestedDateFormat) {
		return RequestHelper.getTimestampParm(aRequest, aRequestedParm,
				aRequestedDateFormat, null);
	}

	/**
	 * Same as above but with time zone logic.
	 */
	protected final Timestamp getTimestampParm(
			final HttpServletRequest aRequest, final String aRequestedParm,
			final String aRequestedDateFormat, TimeZone aTimeZone) {
		return RequestHelper.getTimestampParm(aRequest, aRequestedParm,
				aRequestedDateFormat, aTimeZone);
	}

	/**
	 * Special date parsing for greater than or less than dates, given in a
	 * relative short form.
	 * 
	 * @param aRequest
	 * @param aRequestedParm
	 *            A relative unspecified date format.
	 * @param aUseUpperLimit
	 *            True if upper or lower given limit
	 */
	protected final Timestamp getTimestampParmShort(
			final HttpServletRequest aRequest, final String aRequestedParm,
			final boolean aUseUpperLimit) {
		return RequestHelper.getTimestampParmShort(aRequest, aRequestedParm,
				aUseUpperLimit, null);
	}

	/**
	 * Same as above, but with time zone logic.
	 */
	protected final Timestamp getTimestampParmShort(
			final HttpServletRequest aRequest, final String aRequestedParm,
			final boolean aUseUpperLimit, TimeZone aTimeZone) {
		return RequestHelper.getTimestampParmShort(aRequest, aRequestedParm,
				aUseUpperLimit, aTimeZone);
	}

	/**
	 * Get a date parameter from the request using the given format.
	 */
	protected final Date getDateParm(final HttpServletRequest aRequest,
			final String aRequestedParm, final String aRequestedFormat) {
		return RequestHelper.getDateParm(aRequest, aRequestedParm,
				aRequestedFormat, null);
	}

	/**
	 * Same as above but with the time zone logic.
	 */
	protected final Date getDateParm(final HttpServletRequest aRequest,
			final String aRequestedParm, final String aRequestedFormat,
			final TimeZone aTimeZone) {
		return RequestHelper.getDateParm(aRequest, aRequestedParm,
				aRequestedFormat, aTimeZone);
	}

	/**
	 * Special timestamp parsing.
	 */
	protected final Timestamp getTimestampParm(
			final HttpServletRequest aRequest, final String aRequestedParm,
			final boolean getHighEndOfInterval,
			final boolean getHighTimeUseShortParm) {
		return RequestHelper.getTimestampParm(aRequest, aRequestedParm,
				getHighEndOfInterval, getHighTimeUseShortParm, null);
	}
	
	/**
	 * Special timestamp parsing, with time zone logic.
	 */
	protected final Timestamp getTimestampParm(
			final HttpServletRequest aRequest, final String aRequestedParm,
			final boolean getstartTimeX,
			final boolean getHighTimeUseShortParm, TimeZone aTimeZone) {
		return RequestHelper.getTimestampParm(aRequest, aRequestedParm,
				getstartTimeX, getHighTimeUseShortParm, aTimeZone);
	}
	

	/**
	 * Returns true if the request is a POST and the content type starts with
	 * "multipart/".
	 */
	public static final boolean isMultipartContent(
			final HttpServletRequest aRequest) {
		// The method and content type are compared in lower case, so "Post" and
		// "Multipart/Form-Data" both match.
		if (aRequest.getMethod().toLowerCase().equals("post") == false) {
			return false;
		}
		// Is this a multipart request
		String contentType = aRequest.getContentType();
		// Something is wrong
		if (contentType == null) {
			return false;
		}
		// Look for the type.
		contentType = contentType.toLowerCase();
		return (contentType.startsWith("multipart/"));
	}

	/**
	 * Determine the button clicked on the form which submitted the request.
	 * 
	 * @param aRequest
	 * @return String - the value of the "button" parameter, or null if no
	 *         button can be found.
	 */
	protected final String getButtonClicked(final HttpServletRequest aRequest) {
		return getParm(aRequest, "button");
	}

	/**
	 * Determine if a form has been submitted, or should be initialized, based
	 * on the "submit" parameter.
	 */
	protected final boolean isSubmission(final HttpServletRequest aRequest) {
		// If the submit button was clicked.
		if (getParm(aRequest, "submit") != null) {
			// This looks at the "submit" parameter, while isSubmit looks at "button"; the two can
			// disagree for the same form.
			return true;
		}
		return false;
	}

	/**
	 * Determine if a form has been submitted, or should be initialized, based
	 * on the "button" parameter.
	 */
	protected final boolean isSubmit(final HttpServletRequest aRequest) {
		return !Functions.empty(getButtonClicked(aRequest));
	}

	/**
	 * Determine if the request is for an ajax request or not based on a header
	 * attribute "X-Requested-With".
	 * 
	 * @param aRequest
	 */
	protected final boolean isAjax(HttpServletRequest aRequest) {
		// Both spellings are checked. A match requires the value XMLHttpRequest, in any case.
		return ("XMLHttpRequest"
				.equalsIgnoreCase(aRequest.getHeader("X-Requested-With")) || ("XMLHttpRequest"
				.equalsIgnoreCase(aRequest.getHeader("x-requested-with"))));
	}

	/**
	 * Process multiple parameter values, for parameters that can have multiple
	 * values
	 * 
	 * @param aParmName
	 *            - the name of the parameter to look for.
	 * @return all of the trimmed request parameter values with the same name.
	 *         If no values are found, null is returned.
	 */

	protected final List<String> getParmValues(
			final HttpServletRequest aRequest, final String aParmName) {
		final String[] parms = aRequest.getParameterValues(aParmName);
		if (Functions.empty(parms)) {
			return null;
		}
		final List<String> result = new ArrayList<String>();
		for (int i = 0; i < parms.length; i++) {
			// Values are trimmed but kept even when they become empty, so the list can contain ""
			// entries.
			result.add(parms[i].trim());
		}
		if (result.isEmpty()) {
			return null;
		}
		return result;
	}

	/**
	 * Same as the getParmValues function above but it just returns a string
	 * array rather than a list.
	 */
	protected final String[] getParameterValues(
			final HttpServletRequest aRequest, final String aParmName) {
		final List<String> result = getParmValues(aRequest, aParmName);
		if (result != null) {
			return result.toArray(new String[result.size()]);
		}
		return null;
	}

	/**
	 * Used for returning json
	 */
	protected void sendJSON(HttpServletResponse response, String json,
			int httpCode) throws IOException {
		sendJSON(response, json, httpCode, null, null, false);
	}

	protected void sendJSON(HttpServletResponse response, String json,
			int httpCode, Integer jsonCode, String jsonMessage)
			throws IOException {
		sendJSON(response, json, httpCode, jsonCode, jsonMessage, false);
	}

	protected void sendJSON(HttpServletResponse response, String json,
			int httpCode, Integer jsonCode, String jsonMessage, boolean jsonExit)
			throws IOException {
		// Status and headers are set before getWriter is used, since they cannot change once the
		// body is committed.
		response.setStatus(httpCode);
		response.setContentType("application/json");
		response.setHeader("Cache-Control", "no-cache");
		if (jsonCode != null) {
			int jsonExitValue = jsonExit ? 1 : 0;
			// exit is sent as 1 when jsonExit is true and 0 otherwise; the header is only added
			// when jsonCode is given.
			response.setHeader("X-JSON", "{code: " + jsonCode + ", exit: "
					+ jsonExitValue + ", msg: \"" + jsonMessage + "\"}");
		}

		m_logger.debug("json: " + json);

		// A null json still produces an empty body, so the response is always written.
		if (json != null) {
			response.getWriter().write(json);
		} else {
			response.getWriter().write("");
		}
	}

	/**
	 * Redirect the request to aLocation
	 */
	protected final void redirect(HttpServletRequest aRequest,
			HttpServletResponse aResponse, final String aLocation)
			throws IOException {
		redirect(aRequest, aResponse, aLocation, null, null);
	}

	/**
	 * Redirect the request to aLocation
	 */
	protected final void redirect(HttpServletRequest aRequest,
			HttpServletResponse aResponse, String aLocation,
			final String aSessionKey, final Object aSessionValue)
			throws IOException {
		// if this is a simple context path then use the context path in front
		// so the link still works.
		if (RequestHelper.needsContextPath(aLocation, aRequest.getContextPath())) {
			// A path starting with "/" gets the context path in front. For example, with context
			// "/app", "/orders/list" becomes "/app/orders/list", and "/app/orders" is left
			// unchanged.
			aLocation = aRequest.getContextPath() + aLocation;
		}

		// set the session. This is useful for redirects that carry back a
		// single confirmation message.
		if (aSessionKey != null && aSessionValue != null) {
			// sessionPut never creates a session, so without an existing session the value is
			// silently dropped.
			sessionPut(aRequest, aSessionKey, aSessionValue);
		}

		// Log the event
		m_logger.debug("Redirecting to " + aLocation);
		// Do it.
		aResponse.sendRedirect(aLocation);
	}

	/**
	 * Retrieve an Object from Session.
	 */
	protected final Object sessionGet(final HttpServletRequest aRequest,
			final String aName) {
		// Get and check the session
		final HttpSession session = aRequest.getSession(false);
		// No session?
		if (session == null) {
			return null;
		}
		if (aName == null) {
			return null;
		}
		// Evaluate the request
		return session.getAttribute(aName);
	}

	/**
	 * Adds an Object to Session, or removes it when aValue is null.
	 */
	protected final void sessionPut(final HttpServletRequest aRequest,
			final String aName, final Object aValue) {
		// Get and check the session
		final HttpSession session = aRequest.getSession(false);
		// No session?
		if (session == null) {
			return;
		}
		// If we can put it in the session, put it in the session
		if (aName != null) {
			// A null value removes the attribute instead of storing null.
			if (aValue != null) {
				session.setAttribute(aName, aValue);
			}
			if (aValue == null) {
				session.removeAttribute(aName);
			}
		}
	}

	/**
	 * Removes an item from the session.
	 */
	protected final void sessionRemove(final HttpServletRequest aRequest,
			final String aName) {
		final HttpSession session = aRequest.getSession(false);
		// No session?
		if (session == null) {
			return;
		}
		// If we can put it in the session, pull it out of the session
		if (aName != null) {
			session.removeAttribute(aName);
		}

	}

	/**
	 * Adds an Object to the ServletContext.
	 */
	protected final void setContextAttribute(final String aName,
			final Object aValue) {
		getServletContext().setAttribute(aName, aValue);
	}

	/**
	 * Returns the locale for the request.
	 */
	protected Locale getLocale(final HttpServletRequest aRequest) {
		return RequestHelper.getLocale(aRequest);
	}

	/**
	 * Returns the default time zone of the server.
	 */
	protected TimeZone getTimeZone(HttpServletRequest aRequest) {
		// The request is not consulted; subclasses may override this to use a per-user time zone.
		return TimeZone.getDefault();
	}

	/**
	 * Returns a locale from the request AcceptLanguage header. If that header
	 * is null, returns the en_US locale.
	 * 
	 * @param aAcceptLanguageHeader
	 */
	public final static Locale getLocaleFromAcceptHeader(
			final String aAcceptLanguageHeader) {
		Locale result = null;
		if (aAcceptLanguageHeader != null) {
			// Only the first comma-separated entry is used, whatever its q-value. For example,
			// "fr-CA,fr;q=0.9" gives Locale("fr", "CA"), and "en;q=0.8" gives Locale("en").
			String preferredLocale = getPreferredLocale(aAcceptLanguageHeader);
			if (preferredLocale.indexOf(";") != -1) {
				preferredLocale = preferredLocale.substring(0, preferredLocale
						.indexOf(";"));
			}
			if (preferredLocale.indexOf("-") != -1) {
				String[] localeStringParts = preferredLocale.split("-");
				// A tag with three or more parts, such as "zh-Hant-TW", matches neither branch and
				// leaves result null, which falls back to en_US below.
				if (localeStringParts.length == 1) {
					result = new Locale(localeStringParts[0]);
				} else if (localeStringParts.length == 2) {
					result = new Locale(localeStringParts[0],
							localeStringParts[1]);
				}
			} else {
				// An empty header reaches this branch and yields new Locale(""), not the en_US
				// fallback.
				result = new Locale(preferredLocale);
			}
		}
		if (result == null) {
			m_logger.warn("Invalid locale: " + aAcceptLanguageHeader
					+ ". Defaulting to English");
			result = new Locale("en", "US");
		}
		return result;
	}

	/**
	 * Return the first locale in the HTTP header "Accept-Language"
	 * 
	 * @param aAcceptLanguage
	 */
	public final static String getPreferredLocale(final String aAcceptLanguage) {
		String locale = aAcceptLanguage;
		if (locale != null) {
			if (locale.indexOf(",") != -1) {
				// No q-value ordering is applied: "de;q=0.5,en" returns "de;q=0.5".
				locale = locale.substring(0, locale.indexOf(","));
			}
		} else {
			locale = null;
		}
		return locale;
	}

	/**
	 * Returns the current User Bean based on information stored in the session
	 * (or null if no login information is established).
	 */
	protected UserBean getUserBean(final HttpServletRequest aRequest) {
		final HttpSession session = aRequest.getSession(false);
		// Returns null when there is no session; a session is never created here.
		return session != null ? (UserBean) session
				.getAttribute("User_Bean") : null;
	}

	/**
	 * Get the URI of the original request (without parameters).
	 * 
	 * @param aRequest
	 */
	protected String getRequestedUri(final HttpServletRequest aRequest) {
		return (String) aRequest.getAttribute(REQUESTED_URI);
	}

	/**
	 * Returns a property value from the resource bundle for the default
	 * locale, performing string substitution.
	 * 
	 * @param aKey
	 *            the property to retrieve.
	 * @param aValues
	 *            values for substitution into the value in the resource bundle.
	 * @return the property value after performing the string substitutions
	 *         provided in aValues.
	 */
	protected String getMessage(final String aKey, final String... aValues) {
		// Forms without a request use the server default locale, not the user's.
		return Messages.get(MY_BUNDLE, aKey, aValues, Locale.getDefault());
	}

	/**
	 * Returns a property value from the resource bundle for the default
	 * locale.
	 * 
	 * @param aKey
	 *            the property to retrieve.
	 * @return the property value.
	 */
	protected String getMessage(final String aKey) {
		return Messages.get(MY_BUNDLE, aKey, Locale.getDefault());
	}

	/**
	 * Returns a property value from the resource bundle for the locale of the
	 * request, performing string substitution.
	 * 
	 * @param aKey
	 *            the property to retrieve.
	 * @param aValues
	 *            values for substitution into the value in the resource bundle.
	 * @return the property value after performing the string substitutions
	 *         provided in aValues.
	 */
	protected String getMessage(final HttpServletRequest aRequest,
			final String aKey, final String... aValues) {
		return Messages.get(MY_BUNDLE, aKey, aValues, getLocale(aRequest));
	}

	/**
	 * Returns a property value from the resource bundle for the locale of the
	 * request.
	 * 
	 * @param aKey
	 *            the property to retrieve.
	 * @return the property value.
	 */
	protected String getMessage(final HttpServletRequest aRequest,
			final String aKey) {
		return Messages.get(MY_BUNDLE, aKey, getLocale(aRequest));
	}

	/**
	 * Returns the service error set on the session or, if the session has
	 * none, the one passed as a request parameter. The one set on the session
	 * takes precedence.
	 * 
	 * @param aRequest
	 */
	public static String getServiceError(HttpServletRequest aRequest) {
		// Unlike the other session helpers, getSession() here creates a session when none exists.
		// A blank session value counts as absent and falls back to the request parameter; the
		// result is trimmed and may be null.
		String error = (String) aRequest.getSession().getAttribute(ERROR_TAG);
		if (error == null || "".equals(error.trim())) {
			error = aRequest.getParameter(ERROR_TAG);
		}
		return error != null ? error.trim() : error;
	}

	@SuppressWarnings("unchecked")
	private Collection<String> buildGlobalError(final Map<String, Object> aMap,
			final String aErrorMessage) {

		Collection<String> errors;

		// An existing collection under GLOBAL_ERROR_KEY is appended to in place, so global
		// messages accumulate in call order. A plain String stored there starts the new list.
		Object existing = aMap.get(GLOBAL_ERROR_KEY);
		if (existing instanceof Collection) {
			errors = (Collection<String>) existing;
		} else {
			errors = new ArrayList<String>();
			if (existing != null) {
				errors.add(existing.toString());
			}
		}

		errors.add(aErrorMessage);

		return errors;
	}

	/**
	 * Adds an error to aErrors using the location specified in aField, with
	 * content coming from the property indicated by aMessageKey using Locale
	 * and any substitution required.
	 * 
	 * @param aField
	 *            the key to use when locating the error message in the
	 *            aErrorMap Map.
	 * @param aErrors
	 *            the Map where the error message will be added.
	 * @param aMessageKey
	 *            the key for retrieving the error message.
	 * @param aLocale
	 *            the locale used when retrieving aMessageKey.
	 * @param aValues
	 *            values for substitution into the value from the resources.
	 */
	protected void addError(final String aField,
			final Map<String, Object> aErrors, final String aMessageKey,
			final Locale aLocale, final String... aValues) {
		Object value = null;
		// Only the global key accumulates messages; any other field keeps just the last message
		// added for it.
		if (GLOBAL_ERROR_KEY.equals(aField)) {
			aErrors.put(GLOBAL_ERROR_KEY, buildGlobalError(aErrors, Messages
					.get(MY_BUNDLE, aMessageKey, aValues, aLocale)));
		} else {
			value = Messages.get(MY_BUNDLE, aMessageKey, aValues, aLocale);
			aErrors.put(aField, value);
		}
	}

	/**
	 * Same as above, with Locale "en_US".
	 */
	protected void addError(final String aField,
			final Map<String, Object> aErrors, final String aMessageKey,
			final String... aValues) {
		// Locale is fixed to en_US here, regardless of the request or the server default.
		Object value = null;
		if (GLOBAL_ERROR_KEY.equals(aField)) {
			aErrors.put(GLOBAL_ERROR_KEY, buildGlobalError(aErrors, Messages
					.get(MY_BUNDLE, aMessageKey, aValues, new Locale("en", "US"))));
		} else {
			value = Messages
					.get(MY_BUNDLE, aMessageKey, aValues, new Locale("en", "US"));
			aErrors.put(aField, value);
		}
	}

	/**
	 * Adds an error message based on a single substitution parameter.
	 */
	protected void addError(final String aField,
			final Map<String, Object> aErrors, final String aMessageKey,
			final String aValue, final Locale aLocale) {
		// This forwards to the varargs overload, with aValue as the only substitution value.
		addError(aField, aErrors, aMessageKey, aLocale, aValue);
	}

	/**
	 * Same as above, with Locale "en_US".
	 */
	protected void addError(final String aField,
			final Map<String, Object> aErrors, final String aMessageKey,
			final String aValue) {
		addError(aField, aErrors, aMessageKey, new Locale("en", "US"), aValue);
	}

	/**
	 * Adds an error without substitution values using the specified locale
	 * for locating content.
	 */
	protected void addError(final String aField,
			final Map<String, Object> aErrors, final String aMessageKey,
			final Locale aLocale) {
		// The cast passes a null array, meaning no substitution values, and makes the choice of
		// the varargs overload explicit.
		addError(aField, aErrors, aMessageKey, aLocale, (String[]) null);
	}

	/**
	 * Adds an error without substitution values using locale en_US for
	 * locating content.
	 */
	protected void addError(final String aField,
			final Map<String, Object> aErrors, final String aMessageKey) {
		addError(aField, aErrors, aMessageKey, new Locale("en", "US"),
				(String[]) null);
	}

	/**
	 * Adds an already resolved error message to aErrors.
	 */
	protected void addErrorMessage(final String aField,
			final Map<String, Object> aErrors, final String aMessage) {
		// Unlike addError, this stores a plain String under GLOBAL_ERROR_KEY and replaces any
		// collection built there by earlier addError calls.
		if (GLOBAL_ERROR_KEY.equals(aField)) {
			aErrors.put(GLOBAL_ERROR_KEY, aMessage);
		} else {
			aErrors.put(aField, aMessage);
		}
	}

	/**
	 * Used so the browser doesn't cache the page so the back button does a full
	 * refresh.
	 * 
	 * @param aResponse
	 */
	protected HttpServletResponse noCache(HttpServletResponse aResponse) {
		aResponse.setHeader("Cache-Control",
				"no-cache, no-store, must-revalidate"); // HTTP 1.1
		aResponse.setHeader("Pragma", "no-cache"); // HTTP 1.0
		// Date 0 is the epoch, so the page is already expired for caches that ignore
		// Cache-Control.
		aResponse.setDateHeader("Expires", 0); // Proxies
		return aResponse;
	}

	// --------------------------------------------------
	// Data Validation Functions
	// --------------------------------------------------

	/**
	 * Determines whether the entity referenced by "aItem" is null-or-empty
	 * depending on its type.
	 */
	protected boolean empty(final Object aItem) {
		return Functions.empty(aItem);
	}

	/**
	 * Determines whether the passed value byte-length falls within the specified
	 * limits
	 * 
	 * @return 0 if the length falls within the limits, -1 if the value is empty
	 *         or the length is less than the minimum or 1 if the length is
	 *         greater to the maximum
	 */
	public int validateByteLength(String aFieldValue, int aMinLength,
			int aMaxLength) {
		// An empty value reports -1, the same as too short; validateLength checks emptiness first
		// so that callers can report "required" separately.
		if (Functions.empty(aFieldValue)) {
			return -1;
		}

		int length = getByteLength(aFieldValue);

		if (length < aMinLength) {
			return -1;
		}

		if (length > aMaxLength) {
			return 1;
		}

		return 0;
	}

	/**
	 * Validates a string's byte length
	 */
	public boolean validateLength(HttpServletRequest aRequest,
			Map<String, Object> aErrorMap, final String aField,
			final String aLabel, final String aFieldValue,
			final Integer aMinLength, final Integer aMaxLength,
			boolean aRequired) {

		if (aRequired) {
			if (Functions.empty(aFieldValue)) {
				addError(aField, aErrorMap, "error.required", getMessage(
						aRequest, aLabel));
				return false;
			}
		} else if (Functions.empty(aFieldValue)) {
			return true;
		}

		// aMinLength and aMaxLength are unboxed here, so both must be non-null even for optional
		// fields.
		int result = validateByteLength(aFieldValue, aMinLength, aMaxLength);

		if (result == -1) {
			// Substitution values are the label's message, the limit and the actual byte length,
			// in that order.
			addError(aField, aErrorMap, "error.invalid.length.min",
					getMessage(aRequest, aLabel),
					String.valueOf(aMinLength), String
							.valueOf(Functions.getByteLength(aFieldValue)));
			return false;
		}

		if (result == 1) {
			addError(aField, aErrorMap, "error.invalid.length.max",
					getMessage(aRequest, aLabel),
					String.valueOf(aMaxLength), String
							.valueOf(Functions.getByteLength(aFieldValue)));
			return false;
		}

		return true;
	}

	/**
	 * Validates a string's byte length for an optional field
	 */
	public boolean validateLength(HttpServletRequest aRequest,
			Map<String, Object> aErrorMap, final String aField,
			final String aLabel, final String aFieldValue,
			final Integer aMinLength, final Integer aMaxLength) {
		return validateLength(aRequest, aErrorMap, aField, aLabel, aFieldValue,
				aMinLength, aMaxLength, false);
	}

	/**
	 * Validate the value is in a given range.
	 */
	public boolean validateSize(HttpServletRequest aRequest,
			Map<String, Object> aErrorMap, final String aField,
			final String aLabel, final Integer aFieldValue,
			final Integer aMinLength, final Integer aMaxLength) {

		// Both bounds are inclusive; a null aFieldValue, aMinLength or aMaxLength throws
		// NullPointerException on unboxing.
		if (aFieldValue.intValue() < aMinLength.intValue()) {
			addError(aField, aErrorMap, "error.invalid.number.minvalue",
					getMessage(aRequest, aLabel), String.valueOf(aMinLength),
					String.valueOf(aFieldValue));
			return false;
		}
		if (aFieldValue.intValue() > aMaxLength.intValue()) {

			addError(aField, aErrorMap, "error.invalid.number.maxvalue",
					getMessage(aRequest, aLabel), String.valueOf(aMaxLength),
					String.valueOf(aFieldValue));
			return false;
		}
		return true;
	}

	/**
	 * Utility method to get the byte length of the string
	 */
	public int getByteLength(final String aStringValue) {
		return Functions.getByteLength(aStringValue);
	}

	/**
	 * Builds the paging context from the request parameters, using
	 * aDefaultPageSize as the default page size.
	 */
	protected final PagingContext getPaging(HttpServletRequest aRequest,
			Integer aDefaultPageSize) {
		return new PagingContext(aRequest, aDefaultPageSize);
	}

	/**
	 * Same as above function but doesn't use a default page size.
	 * 
	 * @param aRequest
	 */
	protected PagingContext getPaging(HttpServletRequest aRequest) {
		// A null default page size is passed through to PagingContext.
		return new PagingContext(aRequest, null);
	}

	protected final SortingContext getSorting(HttpServletRequest aRequest) {
		return new SortingContext(aRequest);
	}

	// --------------------------------------------------
	// Local methods to be implemented by the sub-classes
	// --------------------------------------------------

	/**
	 * {@link #doPost} calls this method to do its "real" processing. Subclasses
	 * must implement this method.
	 * 
	 * @param aRequest
	 *            Object providing access to the request parameters.
	 * @param aResponse
	 *            Object to be used for redirecting I/O.
	 */
	protected abstract void execute(HttpServletRequest aRequest,
			HttpServletResponse aResponse) throws ServletException, IOException;

} // class BaseServlet
