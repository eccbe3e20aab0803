package com.telnoria.common.util;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Helper class for operating on Properties objects. Methods on this class:
 * <ul>
 * <li>Conversion to/from Map objects</li>
 * <li>Selecting properties with common prefixes</li>
 * <li>Generating "properties dumps" for logging</li>
 * </ul>
 * 
 */
public class PropertyUtils {
	/**
	 * Line separator for generating the properties dump.
	 */
	public static final String SEP = "\r\n";

	/*=================================================================================================================
	 * 	Class methods
	 */
	/**
	 * Converts an instance of <code>Properties</code> into a <code>Map</code>
	 * with String keys and values.
	 * 
	 * @param p
	 *            non-<code>null</code> instance of <code>Properties</code>
	 * 
	 * @return non-<code>null</code> instance of <code>Map</code> with String
	 *         keys and values.
	 */
	public static Map<String, String> convertToMap(Properties p) {
		Map<String, String> result = new HashMap<String, String>();

		// Only the object's own entries are copied, without defaults. A non-String value becomes
		// null, and a non-String key throws ClassCastException.
		for (Object o : p.keySet()) {
			result.put((String) o, p.getProperty((String) o));
		}

		return result;
	}

	/**
	 * Converts an instance of <code>Map</code> with String keys and values into
	 * a <code>Properties</code> object.
	 * 
	 * @param properties
	 *            non-<code>null</code> instance of <code>Map</code> with String
	 *            keys and values
	 * 
	 * @return non-<code>null</code> instance of <code>Properties</code>
	 */
	public static Properties convertToProperties(Map<String, String> properties) {
		Properties p = new Properties();

		for (Map.Entry<String, String> entry : properties.entrySet()) {
			Object key = entry.getKey();
			// Null keys and values are skipped because Properties rejects nulls.
			String val = (entry.getValue() != null) ? entry.getValue() : null;
			if (key != null && val != null) {
				p.put(key, val);
			}
		}

		return p;
	}

	/**
	 * Select all of the keys in a Properties object beginning with the given
	 * string.
	 * 
	 * @param inProp
	 *            non-<code>null</code> instance of <code>Properties</code>
	 * @param key
	 *            non-<code>null</code>, non-empty string
	 * 
	 * @return non-<code>null</code> instance of <code>List</code> containing
	 *         zero or more String values
	 */
	public static List<String> getProperties(Properties inProp, String key) {
		List<String> outProp = new LinkedList<String>();
		// propertyNames() includes keys from defaults, and getProperty() also reads defaults.
		// The order follows the hash table.
		for (Enumeration<?> e = inProp.propertyNames(); e.hasMoreElements();) {
			String elementName = (String) e.nextElement();
			if (elementName.startsWith(key))
				outProp.add(inProp.getProperty(elementName));
		}
		return outProp;
	}

	/**
	 * Generate a String dump of all entries in a Properties instance. Each
	 * entry will be in the form
	 * 
	 * <pre>
	 * [KEY = VALUE]
	 * </pre>
	 * 
	 * and lines will be separated by <code>SEP</code>.
	 * 
	 * @param properties
	 *            non-<code>null</code> instance of <code>Properties</code>
	 * 
	 * @return non-<code>null</code> String containing one property (per line)
	 *         of <code>properties</code>.
	 */
	public static String convertToString(Properties properties) {
		// The dump starts with SEP: {a=1} gives "\r\n[a = 1]\r\n".
		StringBuffer sb = new StringBuffer(SEP);

		for (Object o : properties.keySet()) {
			String key = (String) o;

			// Management of "empty" properties... Although not usual, we want
			// to track them
			if (key != null && key.length() > 0) {
				String value = properties.getProperty(key);

				sb.append("[").append(key).append(" = ");
				if (value == null) {
					value = "";
				}
				sb.append(value).append("]").append(SEP);
			}
		}

		return sb.toString();
	}
}
