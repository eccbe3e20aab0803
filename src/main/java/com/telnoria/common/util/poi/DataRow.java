package com.telnoria.common.util.poi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used by {@link DataSheet} to represent a row of data.
 */
public class DataRow implements Serializable {

	/**
	 * Contains column values.
	 */
	private Map<DataSheetColumn, DataColumn> columns;
	/**
	 * Identifies this row as index relative to header row of spreadsheet.
	 */
	private int index;
	/**
	 * Indicates if this row contains any invalid field values.
	 */
	private boolean valid = true;

	public DataRow(int index) {
		this.index = index;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "DataRow [index=" + this.index + ", columns=" + this.columns + ", valid=" + this.valid + "]";
	}

	public void addColumn(DataColumn dataColumn) {
		if (this.columns == null) {
			this.columns = new HashMap<DataSheetColumn, DataColumn>();
		}
		this.columns.put(dataColumn.getColumnDefinition(), dataColumn);
	}

	public List<DataColumn> getSortedColumns() {
		List<DataColumn> colList = new ArrayList<DataColumn>();
		if (this.columns != null) {
			colList.addAll(this.columns.values());
		}
		Collections.sort(colList, new ColumnComparator());
		return colList;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Map<DataSheetColumn, DataColumn> getColumns() {
		return columns;
	}

	public void setColumns(Map<DataSheetColumn, DataColumn> columns) {
		this.columns = columns;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	static class ColumnComparator implements Comparator<Object> {

		public int compare(Object o1, Object o2) {
			int thisVal = ((DataColumn) o1).getIndex();
			int thatVal = ((DataColumn) o2).getIndex();
			return (thisVal > thatVal ? 1 : (thisVal < thatVal ? -1 : 0));
		}
	}

}
