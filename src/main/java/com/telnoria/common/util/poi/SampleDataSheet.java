package com.telnoria.common.util.poi;

import com.telnoria.common.util.Functions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * Imports a spreadsheet using Apache POI.
 */
public class SampleDataSheet extends DataSheet {

	private static final Logger logger = Logger.getLogger(SampleDataSheet.class);

	public SampleDataSheet(DataSheetColumn[] dsc, File file, boolean validate, Connection connection,
			boolean isXmlFormat) throws FileNotFoundException, IOException {
		super(dsc, file, validate, connection, isXmlFormat);
	}

	/**
	 * Process Rows. Each non header row is processed as data for the given sheet, validating column references, and
	 * other format processing. Column names are looked up as given, and error messages are not localized.
	 * 
	 * @param validate
	 * @param connection
	 * 
	 * @throws java.io.IOException
	 */
	@Override
	protected void processRows(boolean validate, Connection connection) throws IOException {
		// all data rows, in sequential order, assuming stop on first empty row
		DataRow dataRow;
		Object row;
		// index zero is column header row, so start with index 1
		int rowIndex = 1;
		while (rowIndex < Integer.MAX_VALUE) {
			try {
				row = this.getRow(rowIndex);
				// if row is empty, then end processing
				if (Functions.empty(row)) {
					break;
				}
				boolean dataFound = false;
				for (DataSheetColumn dataSetColumn : this.dataSheetColumns) {
					Integer colIndex = columns.get(dataSetColumn.getName());
					// a required column missing from the header row ends processing with an error
					if (colIndex == null) {
						if (!dataSetColumn.isRequired()) {
							continue;
						}
						this.valid = false;
						this.error = "DataSheet is missing required column " + dataSetColumn.getName();
						return;
					}
					// find out if this column is empty in the record
					if (!this.isCellEmpty(row, colIndex, dataSetColumn)) {
						dataFound = true;
						break;
					}
				}
				if (!dataFound) {
					// If all columns in the row are blank, LEAVE!
					break;
				}
				dataRow = new DataRow(rowIndex);

				for (DataSheetColumn dataSetColumn : this.dataSheetColumns) {
					Integer colIndex = columns.get(dataSetColumn.getName());
					// if colIndex is null, then either this is an optional
					// column, and we skip or
					// it is a mandatory column and the file is missing
					// mandatory columns
					if (colIndex == null) {
						if (dataSetColumn.isRequired()) {
							this.valid = false;
							this.error = "DataSheet is missing required column " + dataSetColumn.getName();
							return;
						} else {
							continue;
						}
					}
					Object cell;
					try {
						cell = this.getCell(row, colIndex);
					} catch (Throwable t) {
						cell = null;
					}
					if (cell == null) {
						if (dataSetColumn.isRequired()) {
							this.valid = false;
							this.error = "DataSheet is missing required column " + dataSetColumn.getName();
							return;
						} else {
							logger.debug("Skipping missing, not required column " + dataSetColumn.getName());
							continue;
						}
					}
					Object value = this.getCellValue(cell, dataSetColumn.getDataType());
					DataColumn dataColumn = new DataColumn(this.getColumnIndex(cell), dataSetColumn, value);
					if (validate) {
						this.validateColumn(dataRow, dataColumn, dataSetColumn, cell, connection);
					}
					dataRow.addColumn(dataColumn);
				}
				rows.add(dataRow);
				rowIndex++;
			} catch (Throwable t) {
				// Throw an exception to indicate that processing failed
				throw new IOException(t.getMessage(), t);
			}
		}
	}

}
