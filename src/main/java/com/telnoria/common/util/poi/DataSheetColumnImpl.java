/*
 * Holds one column definition as values set only by the constructor, with no setters, so every row
 * that a DataSheet processes sees the same name, requirement and types.
 */
package com.telnoria.common.util.poi;

import com.telnoria.common.web.Field;

import java.io.Serializable;

/**
 * Simple spreadsheet column definition.
 */
public class DataSheetColumnImpl implements DataSheetColumn, Serializable {

	private String id;
	private String name;

	private boolean required;
	/**
	 * Chooses how getCellValue converts a cell; any type other than STRING, INTEGER, DOUBLE, FLOAT
	 * or BOOLEAN yields null.
	 */
	private Field.Type dataType;
	private Field.SubType dataSubType;

	public DataSheetColumnImpl(String id, String name, boolean required, Field.Type dataType,
			Field.SubType dataSubType) {
		this.id = id;
		this.name = name;
		this.required = required;
		this.dataType = dataType;
		this.dataSubType = dataSubType;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public boolean isRequired() {
		return this.required;
	}

	public Field.Type getDataType() {
		return this.dataType;
	}

	public Field.SubType getDataSubType() {
		return this.dataSubType;
	}

}
