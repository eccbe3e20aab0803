/*
 * Gives servlet code one helper per web application context for reading typed request parameters,
 * forwarding, redirecting, writing JSON, picking a locale and collecting error messages. Instances
 * are cached by context path, and each carries its own ServletContext and message bundle name. The
 * context-dependent methods use these for context attributes, init parameters, dispatching and
 * message lookup. Most other methods are static and work only on the request or response passed
 * in. The initForm overloads walk a field list and hand each parameter to getParm or
 * getParmValues, which call the typed converters in Functions.
 */
package com.telnoria.common.web;

import com.telnoria.common.util.Functions;
import com.telnoria.common.util.Messages;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class RequestHelper {
    private static final Logger logger = Logger.getLogger(RequestHelper.class);
    public static final String GLOBAL_ERROR_KEY = "Global_Error";
    /**
     * Cache keyed by context path, so every call from the same web application gets the same
     * helper; guarded by the synchronized getInstance.
     */
    private static Map<String, RequestHelper> instances = new HashMap<String, RequestHelper>();
    /**
     * Bundle name passed to Messages.get for every error message this instance builds;
     * setResourceBundle changes it for all later lookups on this instance.
     */
    private String resourceBundle = "com.telnoria.common.resources.messages";
    private ServletContext servletContext;
    
    public static enum RequestType { get, post }

    private RequestHelper(ServletContext servletContext) {
        this.servletContext = servletContext;
    }
    
    /**
     * Builds and logs a helper only the first time a context path is seen; later calls with
     * another ServletContext of the same path get the first helper back, still bound to the first
     * context.
     */
    public static synchronized RequestHelper getInstance(ServletContext servletContext) {
        if (!instances.containsKey(servletContext.getContextPath())) {
            instances.put(servletContext.getContextPath(), new RequestHelper(servletContext));
            logger.info("Loaded new request helper for context " + servletContext.getContextPath());
        }
        return instances.get(servletContext.getContextPath());
    }

    public String getResourceBundle() { return this.resourceBundle; }
    public void setResourceBundle(String resourceBundle) { this.resourceBundle = resourceBundle; }
    
	public Object getContextAttribute(String name) throws ServletException {
		Object obj = this.servletContext.getAttribute(name);

		if (obj == null) {
    		// A missing attribute ends the request with a logged ServletException instead of
    		// returning null, so callers can use the result directly.
    		String message = Messages.get(resourceBundle, "error.servlet.contextattr.missing", name);
    		logger.error(message);
    		throw new ServletException(message);
		}
		return obj;
	}

	public final String getContextParm(String name) throws ServletException {
    	String parm = this.servletContext.getInitParameter(name);
    	// A missing init parameter is handled the same way: a logged ServletException with a
    	// bundle message naming the parameter.
    	if (parm == null) {
    		String message = Messages.get(getResourceBundle(), "error.servlet.contextparm.missing", name);
    		logger.error(message);
    		throw new ServletException(message);
    	}
    	return parm;
    }

	public final void forward(HttpServletRequest request, HttpServletResponse response, String uri) 
			  throws ServletException, IOException {
		if (logger.isDebugEnabled())
			logger.debug("Forwarding to " + uri);
		// The uri is resolved against this helper's own ServletContext, so it is a path inside the
		// application such as "/WEB-INF/page.jsp".
		this.servletContext.getRequestDispatcher(uri).forward(request, response);
	}

	/**
	 * True for a path starting with "/" that is not yet under contextPath: "/orders" under "/app",
	 * or "/application/x", which only starts with the same letters.
	 */
	public static boolean needsContextPath(String uri, String contextPath) {
		return uri.startsWith("/") && !(uri.equals(contextPath) || uri.startsWith(contextPath + "/") || uri.startsWith(contextPath + "?"));
	}

	public static final void redirect(HttpServletRequest request, HttpServletResponse response, String uri) throws IOException {
		if (needsContextPath(uri, request.getContextPath()))
			uri = request.getContextPath() + uri;
		if (logger.isDebugEnabled())
			logger.debug("Redirecting to " + uri);
		response.sendRedirect(uri);
	}
	
    public static void sendJSON(HttpServletResponse response, String json, int responseCode) throws IOException 
    {
    	// Sends the body with no X-JSON header.
    	sendJSON(response, json, responseCode, null, null);
    }
	
    public static void sendJSON(HttpServletResponse response, String json, int responseCode, Integer statusCode, String statusMessage) throws IOException 
	{
		if(json == null)
			throw new IllegalArgumentException("JSON object must not be null");
		
		if (logger.isDebugEnabled())
			logger.debug("json: " + json);

		// Status and headers are set before the writer is used, because the servlet container
		// drops header changes once the body has been committed.
		response.setStatus(responseCode);
		response.setContentType("application/json");
		response.setHeader("Cache-Control", "no-cache");
		// Only adds X-JSON when a status code is given; statusMessage is placed between the quotes
		// as given, with no escaping.
		if(statusCode != null)
			response.setHeader("X-JSON", "{code: " + statusCode + ", msg: \"" + statusMessage + "\"}");
		response.getWriter().write(json);
	}
	
    public static final String getUri(HttpServletRequest request) {
        // Returns the request path relative to the application, e.g. "/app/orders/42/" under
        // context "/app" gives "/orders/42".
        String uri = request.getRequestURI();
        //Strip off context path from URI
        if (uri.startsWith(request.getContextPath()))
            uri = uri.substring(request.getContextPath().length());
        // Only one trailing slash is removed, so a bare "/" becomes "".
        if (uri.endsWith("/"))
            uri = uri.substring(0, uri.length() - 1);
        return uri;
    }

    public static final List<String> getUriParts(HttpServletRequest request) {
        String uri = getUri(request);
        // Drops only the leading slash before splitting, e.g. "/orders/42" gives ["orders", "42"];
        // an empty path gives a single empty string. The list is fixed-size, so callers cannot add
        // to it or remove from it.
        String nakedUri = uri.startsWith("/") ? uri.replaceFirst("/", "") : uri;
        return Arrays.asList(nakedUri.split("/"));
    }
    
    public static final Locale getLocale(HttpServletRequest request) {
        // A "locale" request parameter overrides the browser header and goes through the same
        // parser, e.g. "?locale=pt_BR" gives Locale("pt", "BR").
        String clientLocale = request.getParameter("locale");
        if (!Functions.empty(clientLocale)) return getLocaleFromAcceptHeader(clientLocale);
        return getLocaleFromAcceptHeader(request.getHeader("Accept-Language"));
    }
    
    public static final Locale getLocaleFromAcceptHeader(String acceptLanguage) {
        Locale locale = null;
        if (acceptLanguage != null) {
          //Accept-Language: en-US
          String languageCode;
          // Only the first language in the header is used, whatever its quality value:
          // "fr-FR;q=0.8,en" is cut to "fr-FR;q=0.8" here and then to "fr-FR" below.
          if (acceptLanguage.indexOf(",") != -1)
              languageCode = acceptLanguage.substring(0, acceptLanguage.indexOf(","));
          else
              languageCode = acceptLanguage;
          // Drop a quality value, e.g. "fr-fr;q=0.8"
          if (languageCode.indexOf(";") != -1)
              languageCode = languageCode.substring(0, languageCode.indexOf(";"));

          //Language and country separated by '-' or '_'
          if (languageCode.indexOf("-") != -1) {
              // Exactly one or two parts give a locale; "zh-Hant-TW" splits into three and "-"
              // into none, so locale stays null and the English fallback below is used.
              String[] languageParts = languageCode.split("-");
              if (languageParts.length == 1)
                  locale = new Locale(languageParts[0]);
              else if (languageParts.length == 2)
                  locale = new Locale(languageParts[0], languageParts[1]);
          } else if (languageCode.indexOf("_") != -1) {
              String[] languageParts = languageCode.split("_");
              if (languageParts.length == 1)
                  locale = new Locale(languageParts[0]);
              else if (languageParts.length == 2)
                  locale = new Locale(languageParts[0], languageParts[1]);
          }
          else
              locale = new Locale(languageCode);
        }
        // A null header or an unparseable tag falls back to en_US and logs a warning; the method
        // never returns null.
        if (locale == null) {
            logger.warn("Invalid locale: " + acceptLanguage + ". Defaulting to English");
            locale = new Locale("en", "US");
        }
        return locale;
    }
	
    public final static FormData initForm(HttpServletRequest request,
    		Map<String, Field.Type> fields) throws IOException {
    	FormData form = new FormData();
    	for(Entry<String, Field.Type> field : fields.entrySet()) {
    		String[] parmValues = request.getParameterValues(field.getKey());
        	if(Functions.empty(parmValues))
        		form.put(field.getKey(), null);
    		else if(parmValues.length > 1) // Expect a list of values
    			form.put(field.getKey(), getParmValues(request, field.getKey(), field.getValue()));
    		else // Single value
    			form.put(field.getKey(), getParm(request, field.getKey(), field.getValue()));
    	}
        logger.debug(form.toString());
    	return form;
    }

    public final static FormData initForm(HttpServletRequest request,
            Collection<Field> fields) throws IOException {
        FormData form = new FormData();
        for(Field field : fields) {
            String[] parmValues = request.getParameterValues(field.name());
            if(Functions.empty(parmValues))
                form.put(field.name(), null);
            else if(parmValues.length > 1) // Expect a list of values
                form.put(field.name(), getParmValues(request, field.name(), field.type()));
            else // Single value
                form.put(field.name(), getParm(request, field.name(), field.type()));
        }
        logger.debug(form.toString());
        return form;
    }

    public final static FormData initForm(HttpServletRequest request,
            Field[] fields) throws IOException {
        // Arrays.asList wraps the array without copying it, and the fields are read in array
        // order.
        return initForm(request, Arrays.asList(fields));
    }

	public final static Object[] getParmValues(HttpServletRequest request, String name,
			Field.Type type) {
		String[] parmValues = request.getParameterValues(name);
		if(Functions.empty(parmValues))
			return null;
		List<Object> list = new ArrayList<Object>();
		for(String parm : parmValues) {
			switch (type) {
	        case BOOLEAN:
	            list.add(Functions.getBoolean(parm));
	            break;
	        case DOUBLE:
	            list.add(Functions.getDouble(parm));
	            break;
	        case FLOAT:
	            list.add(Functions.getFloat(parm));
	            break;
	        case INTEGER:
	            list.add(Functions.getInteger(parm));
	            break;
	        case STRING:
	            list.add(Functions.trim(parm));
	            break;
	        // A value that does not parse adds null instead of being skipped, so position i of the
	        // result still matches the i-th submitted value.
	        case TIMESTAMP:
	            try {
	                list.add(Functions.getTimestamp(parm, null));
	            } catch (IOException ioe) {
	              logger.info(ioe.getMessage(), ioe);
	              list.add(null);
	            }
	            break;
	        // Types without a case here, FILE among them, add nothing, so the result can be
	        // shorter than the input or empty.
	        default:
	            break;
	    	}
		}
		
		return list.toArray( new Object[list.size()]);
	}

	public final static Object getParm(HttpServletRequest request, String name,
			Field.Type type) {
		Object obj = null;
		// Dispatches on the declared type to one typed reader. Any type without a case returns
		// null.
		switch (type) {
        case BOOLEAN:
            obj = getBooleanParm(request, name);
            break;
        case DOUBLE:
            obj = getDoubleParm(request, name);
            break;
        case FLOAT:
            obj = getFloatParm(request, name);
            break;
        case INTEGER:
            obj = getIntegerParm(request, name);
            break;
        case STRING:
            obj = getParm(request, name);
            break;
        case TIMESTAMP:
            // A null time zone selects the three-argument getTimestampParm below, which parses
            // with the flags true and false.
            obj = getTimestampParm(request, name, null);
            break;
        case FILE:
            obj = getFileParm(request, name);
            break;
        default:
            break;
    	}
		
		return obj;
	}

    public final static String getParm(HttpServletRequest request, String name) {
    	// Returns the parameter trimmed, or null when Functions.empty reports it empty. The
    	// emptiness test runs on the untrimmed value.
    	String parm = request.getParameter(name);
        if (Functions.empty(parm))
            return null;
        return parm.trim();
    }
    
    public final static Boolean getBooleanParm(HttpServletRequest request, String name) {
    	return Functions.getBoolean(request.getParameter(name));
    }

    public final static Boolean getBooleanParm(HttpServletRequest request, String name, boolean defaultValue) {
    	Boolean value = getBooleanParm(request, name);
        // Only a null result from Functions.getBoolean falls back to defaultValue.
        return (value != null) ? value : defaultValue;
    }
    
    public final static Integer getIntegerParm(HttpServletRequest request, String name) {
        return Functions.getInteger(request.getParameter(name));
    }

	public final static BigDecimal getBigDecimalParm(HttpServletRequest request, String name) {
		return Functions.getBigDecimal(request.getParameter(name));
	}

    public final static Float getFloatParm(HttpServletRequest request, String name) {
        return Functions.getFloat(request.getParameter(name));
    }
    
    public final static Double getDoubleParm(HttpServletRequest request, String name) {
        return Functions.getDouble(request.getParameter(name));
    }
    
    public final static Long getLongParm(HttpServletRequest request, String name) {
        return Functions.getLong(request.getParameter(name));
    }
    
    public final static String[] getParmNames(HttpServletRequest request, String pattern) {
        // The pattern is a full-match regular expression via String.matches: "item_\\d+" accepts
        // "item_3" but not "item_3x". Names keep the container's enumeration order.
        ArrayList<String> names = new ArrayList<String>();
        Enumeration<?> e = request.getParameterNames();
        while(e.hasMoreElements()) {
            String name = (String)e.nextElement();
            if(name.matches(pattern)) names.add(name);
        }
        return names.toArray(new String[] {});
    }
    
    public final static Timestamp getTimestampParm(HttpServletRequest request, String name, String format, TimeZone timeZone) {
        try {
          // A parse failure is logged at info level and turns into null, the same result as an
          // absent parameter. The other timestamp readers below handle failures the same way.
          return Functions.getTimestamp(getParm(request, name), format, timeZone);
        } catch (IOException ioe) {
          logger.info(ioe.getMessage(), ioe);
          return null;
        }
    }

    public final static Timestamp getTimestampParmShort(HttpServletRequest request, String name, boolean hasSeconds, TimeZone timeZone) {
        try {
          // Uses the container's request.getLocale(), from Accept-Language, not this class's
          // getLocale, so a "locale" parameter has no effect here.
          return Functions.getTimestampShort(getParm(request, name), request.getLocale(), hasSeconds, timeZone);
        } catch (IOException ioe) {
          logger.info(ioe.getMessage(), ioe);
          return null;
        }
    }

	public final static Date getDateParm(HttpServletRequest request, String name, String formatPattern, TimeZone timeZone) {
		return Functions.parseDate(getParm(request, name), formatPattern, timeZone);
	}

    public final static Timestamp getTimestampParm(HttpServletRequest request, String name, boolean addFifty, boolean dayReset, TimeZone timeZone) {
        try {
          return Functions.getTimestamp(getParm(request, name), addFifty, dayReset, timeZone);
        } catch (IOException ioe) {
          logger.info(ioe.getMessage(), ioe);
          return null;
        }
    }

    public final static Timestamp getTimestampParmShort(HttpServletRequest request, String name, TimeZone timeZone) {
        try {
          // Same as the four-argument short form with hasSeconds fixed to false.
          return Functions.getTimestampShort(getParm(request, name), request.getLocale(), false, timeZone);
        } catch (IOException ioe) {
          logger.info(ioe.getMessage(), ioe);
          return null;
        }
    }    
    
    public final static Timestamp getTimestampParm(HttpServletRequest request, String name, TimeZone timeZone) {
        try {
          return Functions.getTimestamp(getParm(request, name), true, false, timeZone);
        } catch (IOException ioe) {
          logger.info(ioe.getMessage(), ioe);
          return null;
        }
    }

    public final static File getFileParm(HttpServletRequest request, String name) {
    	// The file path is read from the parameter name + ".file", e.g. "photo.file". The name and
    	// content type are read from name + ".filename" and name + ".content-type" below.
    	return new File(getParm(request, name + ".file"));
    }

    public final static String getFileNameParm(HttpServletRequest request, String name) {
    	return getParm(request, name + ".filename");
    }

    public final static String getFileTypeParm(HttpServletRequest request, String name) {
    	return getParm(request, name + ".content-type");
    }
    
    public static final boolean isMultipartContent(HttpServletRequest request)
    {
        // The method name is compared in lower case, so "POST" and "post" both pass.
        if(!"post".equals(request.getMethod().toLowerCase()))
            return(false);
        String s = request.getContentType();
        if(s == null)
            return(false);
        // Matches any multipart subtype with parameters attached, e.g. "Multipart/Form-Data;
        // boundary=x" gives true.
        if(s.toLowerCase().startsWith("multipart/"))
            return(true);
        return(false); 
    }

    /**
     * Useful method when we have multiple buttons on the same form
     */
    public final static String getButtonClicked(HttpServletRequest request) {
    	return getParm(request, "button");
    }

    public static void debugRequest(HttpServletRequest request) { 
    	// Returns before any string building when debug logging is off, so calling it in every
    	// request costs almost nothing then.
    	if (!logger.isDebugEnabled())
    		return;
    	
    	String name;
  	    StringBuffer message = new StringBuffer("\n-------------------- BEGIN request information --------------------\n");

        message.append("Request URI: ");
        message.append(request.getRequestURI());
        message.append("\n");

        message.append("Query String: ");
        message.append(request.getQueryString());
        message.append("\n");
        
        Enumeration<?> e = request.getHeaderNames();
        while (e.hasMoreElements()) {
            name = (String)e.nextElement();
            message.append("Header: ");
            message.append(name);
            message.append(" = [");
            message.append(request.getHeader(name));
            message.append("]\n");
        }
        
        Iterator<?> itr = request.getParameterMap().entrySet().iterator();
        while (itr.hasNext()) {
            Entry<?, ?> parmEntry = (Entry<?, ?>)itr.next();
    		// Mask passwords
    		if (parmEntry.getKey() != null && ((String)parmEntry.getKey()).toLowerCase().contains("password")) {
	            message.append("Parameter: ");
	            message.append((String)parmEntry.getKey());
	            message.append(" = ");
	            // Keys containing "password" in any case print one asterisk per character of the
	            // value array's printed form, e.g. ["abc"] is "[abc]" and prints five asterisks.
	            String passwordArrayString = Arrays.toString((Object[])parmEntry.getValue());
	            for (int i = 0; i < passwordArrayString.length(); i++)
	            	message.append("*");
	            message.append("\n");
    		}
    		else {
	            message.append("Parameter: ");
	            message.append((String)parmEntry.getKey());
	            message.append(" = ");
	            message.append(Arrays.toString((Object[])parmEntry.getValue()));
	            message.append("\n");
    		}
        }
        
        e = request.getAttributeNames();
        while (e.hasMoreElements()) {
            name = (String)e.nextElement();
            message.append("Attribute: ");
            message.append(name);
            message.append(" = [");
            // Attribute values are written with their toString output.
            message.append(request.getAttribute(name));
            message.append("]\n");
        }
        
        message.append("-------------------- END request information --------------------\n");
        logger.debug(message.toString());
    }
    
    @SuppressWarnings("unchecked")
    public static Collection<String> buildGlobalError(Map<String, Object> params, String message) {
    	Collection<String> errors;
    	// Appends to the collection already stored under GLOBAL_ERROR_KEY, changing it in place,
    	// or starts a new list; the stored value must be a Collection of strings. The caller
    	// stores the result back, as addError does.
    	if(params.containsKey(GLOBAL_ERROR_KEY))
    		errors = (Collection<String>)params.get(GLOBAL_ERROR_KEY);
    	else
    		errors = new ArrayList<String>();
    	
    	errors.add(message);
    	return(errors);
    }
    
    public void addError(String field, Map<String, Object> params, String key, Locale locale, String...parms) {
        // Messages for the global key build up in a list, while any other field keeps only its
        // latest message, which replaces an earlier one.
        if(GLOBAL_ERROR_KEY.equals(field))        	
        	params.put(GLOBAL_ERROR_KEY, buildGlobalError(params, Messages.get(getResourceBundle(), key, parms, locale)));        
        else        	
        	params.put(field, Messages.get(getResourceBundle(), key, parms, locale));
    }
}
