package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

/**
 ** Represents one record of [calib.dicts] table.
 */
@SuppressWarnings("serial")
public final class DictBean
		extends BaseBean {

	/**
	 ** Dictionary word.
	 */
	private String descr;

	/**
	 ** Dictionary language.
	 */
	private String language;

	/**
	 ** Word type.
	 */
	private int dictType;

	/**
	 ** String representation of field values.
	 */
	@Override
	public String toString() {

		// m_primaryKey is inherited from BaseBean. Only the fields declared here are printed.
		return new StringBuffer().
			append(getClass().getName() + "[ ").
			append("primaryKey=").append(m_primaryKey).
			append(", ").
			append("descr=").append(descr).
			append(", ").
			append("language=").append(language).
			append(", ").
			append("dictType=").append(dictType).
			append(" ]").toString();
	}

	/**
	 ** Getter for {@link #descr}.
	 */
	public String getDescr() {

		return descr;
	}

	/**
	 ** Setter for {@link #descr}.
	 */
	public void setDescr(String _descr) {

		descr = _descr;
	}

	/**
	 ** Getter for {@link #dictType}.
	 */
	public int getDictType() {

		// This is a primitive, so it is 0 when the record has no type. DictDB.initBean reads a SQL
		// NULL dicttype as 0.
		return dictType;
	}

	/**
	 ** Setter for {@link #dictType}.
	 */
	public void setDictType(int _dictType) {

		dictType= _dictType;
	}

	/**
	 ** Getter for {@link #language}.
	 */
	public String getLanguage() {

		return language;
	}

	/**
	 ** Setter for {@link #language}.
	 */
	public void setLanguage(String _language) {

		language = _language;
	}
}
