/*
 * Describes one expected spreadsheet column: its header name, whether it is required, and how its
 * cells are typed.
 */
package com.telnoria.common.util.poi;

import com.telnoria.common.web.Field;

/**
 * Abstraction for spreadsheet column definition.
 */
public interface DataSheetColumn {

	public String getId();

	public String getName();

	public boolean isRequired();

	public Field.Type getDataType();

	public Field.SubType getDataSubType();

}
