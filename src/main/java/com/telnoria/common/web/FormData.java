package com.telnoria.common.web;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds form elements keyed by name.
 */
public class FormData {
	/**
	 * Entries live under plain string keys, so an enum key and its name() string reach the same
	 * entry. getElements hands out this live map.
	 */
	private Map<String,Object> elements = new HashMap<String,Object>();

	public String toString() {
		return elements.toString();
	}

	public int size() {
		return elements.size();
	}

	public Map<String,Object> getElements() {
		return elements;
	}

	public Object get(Enum<?> key) {
		return get(key.name());
	}

	public Object get(String key) {
		return elements.get(key);
	}

	public void put(Enum<?> key, Object value) {
		elements.put(key.name(),value);
	}

	public void put(String key, Object value) {
		elements.put(key,value);
	}

	@SuppressWarnings("unchecked")
	public void add(Enum<?> key, Object value) {

		// Appends to a list under the key and creates the list on first use. If the key already
		// holds a non-list value, the cast throws ClassCastException.
		List list = null;
		if(get(key) == null) {
			list = new ArrayList();
			put(key,list);
		} else {
			list = (List)get(key);
		}

		list.add(value);
	}

	@SuppressWarnings("unchecked")
	public void add(String key, Object value) {

		// Same as the enum overload, keyed by the raw string.
		List list = null;
		if(elements.get(key) == null) {
			list = new ArrayList();
			elements.put(key,list);
		} else {
			list = (List)elements.get(key);
		}

		list.add(value);
	}

	@SuppressWarnings("unchecked")
	public List<Object> getList(Enum<?> key) {
		// A missing key also throws here, since null is not an instance of List.
		Object object = get(key.name());
		if(!(object instanceof List)) {
			throw new IllegalArgumentException("Value is not a list");
		}

		return (List<Object>)object;
	}

	@SuppressWarnings("unchecked")
	public List<Object> getList(String key) {
		Object object = get(key);
		if(!(object instanceof List)) {
			throw new IllegalArgumentException("Value is not a list");
		}

		return (List<Object>)object;
	}

	public void remove(Enum<?> key) {
		elements.remove(key.name());
	}

	public String getString(Enum<?> key) {
		Object object = get(key);
		// Casts without checking, so a stored non-String throws ClassCastException rather than
		// returning null. The timestamp, boolean and file getters behave the same way.
		if(object != null) return (String)object;

		return null;
	}

	public String getString(String key) {
		Object object = get(key);
		if(object != null) return (String)object;

		return null;
	}

	/**
	 * Returns the specified form parameter value as an integer, converting BigDecimal values.
	 * @param key Form parameter key.
	 * @return Integer instance, or <code>null</code> if missing or of another type.
	 */
	public Integer getInteger(Enum<?> key) {
		Object object = get(key);
		if(object != null) {
			if(object instanceof Integer) return (Integer)object;
			// intValue drops any fraction and keeps only the low 32 bits, so 3.9 becomes 3. Any
			// type other than Integer or BigDecimal returns null instead of throwing.
			if(object instanceof BigDecimal) return ((BigDecimal)object).intValue();
		}

		return null;
	}

	public Integer getInteger(String key) {
		Object object = get(key);
		if(object != null) {
			if(object instanceof Integer) return (Integer)object;
			if(object instanceof BigDecimal) return ((BigDecimal)object).intValue();
		}

		return null;
	}

	/**
	 * Returns the specified form parameter value as a timestamp.
	 * @param key Form parameter key.
	 * @return Timestamp instance, or <code>null</code> if not set.
	 */
	public Timestamp getTimestamp(Enum<?> key) {
		Object object = get(key);
		if(object != null) return (Timestamp)object;

		return null;
	}

	public Timestamp getTimestamp(String key) {
		Object object = get(key);
		if(object != null) return (Timestamp)object;

		return null;
	}

	/**
	 * Returns the specified form parameter value, given as a boolean.
	 * @param key Form parameter key.
	 * @return Boolean value.
	 */
	public Boolean getBoolean(Enum<?> key) {
		Object object = get(key);
		if(object != null) return (Boolean)object;

		return null;
	}

	public Boolean getBoolean(String key) {
		Object object = get(key);
		if(object != null) return (Boolean)object;

		return null;
	}

	/**
	 * Returns the specified form parameter value, given as a file.
	 * @param key Form parameter key.
	 * @return File instance.
	 */
	public File getFile(Enum<?> key) {
		Object object = get(key);
		if(object != null) return (File)object;

		return null;
	}

	public File getFile(String key) {
		Object object = get(key);
		if(object != null) return (File)object;

		return null;
	}


}
