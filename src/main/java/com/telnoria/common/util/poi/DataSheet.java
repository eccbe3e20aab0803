package com.telnoria.common.util.poi;

import com.telnoria.common.util.Functions;
import com.telnoria.common.util.Messages;
import com.telnoria.common.web.Field;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class DataSheet implements Serializable {

	private static final Logger logger = Logger.getLogger(DataSheet.class);

	/**
	 * Indicates if this dataset contains any invalid field values.
	 */
	protected boolean valid = true;

	/**
	 * This indicates that this dataset represents xml worksheet format (.xlsx) and not the older ole2 (.xls) format.
	 */
	protected boolean isXmlFormat = false;

	/**
	 * Provides tracking of all columns in the spreadsheet. String/Integer Map of column name/index references. The
	 * column names read from the header row are lowercased and stripped of the '*'.
	 */
	protected Map<String, Integer> columns = new TreeMap<String, Integer>();

	/**
	 * Each row of spreadsheet data as a DataRow.
	 */
	protected List<DataRow> rows = new ArrayList<DataRow>();

	/**
	 * ole2 (.xls) spreadsheet represented as a workbook.
	 */
	protected transient HSSFWorkbook ole2WorkBook;

	/**
	 * ole2 (.xls) spreadsheet represented as a sheet.
	 */
	protected transient HSSFSheet ole2WorkSheet;

	/**
	 * xml worksheet (.xlsx) representation of spreadsheet represented as a workbook.
	 */
	protected transient XSSFWorkbook xmlWorkBook;

	/**
	 * xml worksheet (.xlsx) representation of spreadsheet represented as a sheet.
	 */
	protected transient XSSFSheet xmlWorkSheet;

	/**
	 * Column definitions to be validated against spreadsheet.
	 */
	protected DataSheetColumn[] dataSheetColumns;

	/**
	 * Error information resulting from dataset processing.
	 */
	protected String error;

	/**
	 * Provides the key to the message bundle to use for this dataset.
	 */
	protected String messageBundle;

	/**
	 * Provides the locale for this dataset's messages.
	 */
	protected Locale locale;

	/**
	 * Constructor that will open an spreadsheet for parsing into DataSheet object.
	 * 
	 * @param dsc
	 *            column definitions of the dataset
	 * @param file
	 *            spreadsheet file to open
	 * @param validate
	 *            validation flag
	 * @param connection
	 *            database connection
	 * @param isXmlFormat
	 *            true if spreadsheet is xml worksheet (.xlsx), false if old format (.xls)
	 * @throws java.io.IOException
	 *             if there is an error loading the spreadsheet
	 * @throws FileNotFoundException
	 *             if spreadsheet file is not found
	 */
	public DataSheet(DataSheetColumn[] dsc, File file, boolean validate, Connection connection, boolean isXmlFormat)
			throws FileNotFoundException, IOException {
		this(dsc, file, validate, connection, isXmlFormat, null, null);
	}

	/**
	 * Constructor that will open an spreadsheet for parsing into DataSheet object.
	 * 
	 * @param dsc
	 *            column definitions of the dataset
	 * @param file
	 *            spreadsheet file to open
	 * @param validate
	 *            validation flag
	 * @param connection
	 *            database connection
	 * @param isXmlFormat
	 *            true if spreadsheet is xml worksheet (.xlsx), false if old format (.xls)
	 * @param messageBundle
	 *            provides the key to the message bundle to use for messages
	 * @param locale
	 *            provides the locale for messages
	 * @throws java.io.IOException
	 *             if there is an error loading the spreadsheet
	 * @throws FileNotFoundException
	 *             if spreadsheet file is not found
	 */
	public DataSheet(DataSheetColumn[] dsc, File file, boolean validate, Connection connection, boolean isXmlFormat,
			String messageBundle, Locale locale) throws FileNotFoundException, IOException {
		this.messageBundle = messageBundle;
		if (null == locale) {
			this.locale = Locale.getDefault();
		} else {
			this.locale = locale;
		}
		if (isXmlFormat) {
			this.isXmlFormat = true;
			this.xmlWorkBook = new XSSFWorkbook(new FileInputStream(file));
			this.xmlWorkBook.setMissingCellPolicy(Row.CREATE_NULL_AS_BLANK);
			this.dataSheetColumns = dsc;

			if (this.xmlWorkBook.getSheetAt(this.xmlWorkBook.getFirstVisibleTab()) == null) {
				this.valid = false;
				this.error = this.getMessage(Error.sheetMissing);
				logger.warn("Spreadsheet " + file.getAbsolutePath() + " does not contain a sheet");
			} else {
				this.xmlWorkSheet = this.xmlWorkBook.getSheetAt(this.xmlWorkBook.getFirstVisibleTab());
				logger.info("Successfully loaded spreadsheet " + file.getAbsolutePath());
			}
		} else {
			POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(file));
			this.ole2WorkBook = new HSSFWorkbook(fs);
			this.ole2WorkBook.setMissingCellPolicy(Row.CREATE_NULL_AS_BLANK);
			this.dataSheetColumns = dsc;

			if (this.ole2WorkBook.getSheetAt(this.ole2WorkBook.getFirstVisibleTab()) == null) {
				this.valid = false;
				this.error = this.getMessage(Error.sheetMissing);
				logger.warn("Spreadsheet " + file.getAbsolutePath() + " does not contain a sheet");
			} else {
				this.ole2WorkSheet = this.ole2WorkBook.getSheetAt(this.ole2WorkBook.getFirstVisibleTab());
				logger.info("Successfully loaded spreadsheet " + file.getAbsolutePath());
			}
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DataSheet [valid=");
		sb.append(this.valid);
		sb.append(", ");
		if (this.error != null) {
			sb.append("error=");
			sb.append(this.error);
			sb.append(", ");
		}
		sb.append("isXmlFormat=");
		sb.append(this.isXmlFormat);
		sb.append(", ");
		if (this.ole2WorkBook != null) {
			sb.append("ole2WorkBook=");
			sb.append(this.ole2WorkBook);
			sb.append(", ");
		}
		if (this.ole2WorkSheet != null) {
			sb.append("ole2WorkSheet=");
			sb.append(this.ole2WorkSheet);
			sb.append(", ");
		}
		if (this.xmlWorkBook != null) {
			sb.append("xmlWorkBook=");
			sb.append(this.xmlWorkBook);
			sb.append(", ");
		}
		if (this.xmlWorkSheet != null) {
			sb.append("xmlWorkSheet=");
			sb.append(this.xmlWorkSheet);
			sb.append(", ");
		}
		if (this.dataSheetColumns != null) {
			sb.append("dataSheetColumns=");
			sb.append(Arrays.toString(this.dataSheetColumns));
			sb.append(", ");
		}
		if (this.columns != null) {
			sb.append("columns=");
			sb.append(this.columns);
			sb.append(", ");
		}
		if (this.rows != null) {
			sb.append("rows=");
			sb.append(this.rows);
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Translates message key using the message bundle, or formats the default English text if no bundle is set.
	 * 
	 * @param error
	 *            the key used to translate the message
	 * @param substitutions
	 *            parameters used for message string substitutions
	 * @return localized message
	 */
	public String getMessage(Error error, String... substitutions) {
		if (this.messageBundle != null) {
			if (this.locale != null) {
				return Messages.get(this.messageBundle, error.key, substitutions, this.locale);
			} else {
				return Messages.get(this.messageBundle, error.key, substitutions, Locale.getDefault());
			}
		} else {
			return MessageFormat.format(error.message, (Object[]) substitutions);
		}
	}

	/**
	 * Iterate through spreadsheet rows and build up column and row data structures. Data cells are validated, provided
	 * validation is requested.
	 * 
	 * @param validate
	 *            indicates if data is expected to be validated while processing the spreadsheet
	 * @param connection
	 *            JDBC connection passed on to column validation
	 * @throws java.io.IOException
	 */
	public void load(boolean validate, Connection connection) throws IOException {

		if (this.isXmlFormat) {
			XSSFRow xmlRow = this.getXmlRow(0);
			if (Functions.empty(xmlRow) || Functions.empty(xmlRow.getCell(0))) {
				logger.warn("DataSheet does not contain any rows");
				this.valid = false;
				this.error = this.getMessage(Error.rowsMissing);
				return;
			}
			int cellIndex = xmlRow.getFirstCellNum();
			short lastCell = xmlRow.getLastCellNum();
			// Read header row. Construct column data objects.
			for (; cellIndex < lastCell; cellIndex++) {
				XSSFCell cell = xmlRow.getCell(cellIndex);
				columns.put(this.getCellValueAsString(cell).toLowerCase(this.locale).replaceAll("\\*", ""), cellIndex);
			}
			logger.info("Columns: " + columns);
			if (Functions.empty(this.getXmlRow(1))) {
				logger.warn("DataSheet only contains a header row...no data");
				this.valid = false;
				this.error = this.getMessage(Error.dataMissing);
			} else {
				this.processRows(validate, connection);
			}
		} else {
			HSSFRow ole2Row = this.getOle2Row(0);
			if (Functions.empty(ole2Row) || Functions.empty(ole2Row.getCell(0))) {
				logger.warn("DataSheet does not contain any rows");
				this.valid = false;
				this.error = this.getMessage(Error.rowsMissing);
				return;
			}
			int cellIndex = ole2Row.getFirstCellNum();
			short lastCell = ole2Row.getLastCellNum();
			// Read header row. Construct column data objects.
			for (; cellIndex < lastCell; cellIndex++) {
				HSSFCell cell = ole2Row.getCell(cellIndex);
				columns.put(this.getCellValueAsString(cell).toLowerCase(this.locale).replaceAll("\\*", ""), cellIndex);
			}
			logger.info("Columns: " + columns);
			if (Functions.empty(this.getOle2Row(1))) {
				logger.warn("DataSheet only contains a header row...no data");
				this.valid = false;
				this.error = this.getMessage(Error.dataMissing);
			} else {
				this.processRows(validate, connection);
			}
		}

		logger.info("Loaded " + rows.size() + " data rows");
	}

	/**
	 * Process Rows. Each non-header row is processed as data, validating column references, and other format
	 * processing.
	 * 
	 * @param validate
	 *            indicates if data is expected to be validated while processing the spreadsheet
	 * @param connection
	 *            JDBC connection passed on to column validation
	 * 
	 * @throws java.io.IOException
	 */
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
					Integer colIndex = columns.get(dataSetColumn.getName().toLowerCase(this.locale));
					// a required column missing from the header row ends processing with an error
					if (colIndex == null) {
						if (!dataSetColumn.isRequired()) {
							continue;
						}
						this.valid = false;
						this.error = this.getMessage(Error.columnMissing, dataSetColumn.getName());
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
					Integer colIndex = columns.get(dataSetColumn.getName().toLowerCase(this.locale));
					// if colIndex is null, then either this is an optional
					// column, and we skip or
					// it is a mandatory column and the file is missing
					// mandatory columns
					if (colIndex == null) {
						if (dataSetColumn.isRequired()) {
							this.valid = false;
							this.error = this.getMessage(Error.columnMissing, dataSetColumn.getName());
							return;
						} else {
							continue;
						}
					}
					if (this.isXmlFormat) {
						XSSFCell cell = ((XSSFRow) row).getCell(colIndex);
						if (cell == null) {
							if (dataSetColumn.isRequired()) {
								this.valid = false;
								this.error = this.getMessage(Error.columnMissing, dataSetColumn.getName());
								return;
							} else {
								logger.debug("Skipping missing, not required column " + dataSetColumn.getName());
								continue;
							}
						}
						Object value = this.getCellValue(cell, dataSetColumn.getDataType());
						DataColumn dataColumn = new DataColumn(cell.getColumnIndex(), dataSetColumn, value);
						if (validate) {
							this.validateColumn(dataRow, dataColumn, dataSetColumn, cell, connection);
						}
						dataRow.addColumn(dataColumn);
					} else {
						HSSFCell cell = ((HSSFRow) row).getCell(colIndex);
						if (cell == null) {
							if (dataSetColumn.isRequired()) {
								this.valid = false;
								this.error = this.getMessage(Error.columnMissing, dataSetColumn.getName());
								return;
							} else {
								logger.debug("Skipping missing, not required column " + dataSetColumn.getName());
								continue;
							}
						}
						Object value = this.getCellValue(cell, dataSetColumn.getDataType());
						DataColumn dataColumn = new DataColumn(cell.getColumnIndex(), dataSetColumn, value);
						if (validate) {
							this.validateColumn(dataRow, dataColumn, dataSetColumn, cell, connection);
						}
						dataRow.addColumn(dataColumn);
					}
				}
				rows.add(dataRow);
				rowIndex++;
			} catch (Throwable t) {
				// Throw an exception to indicate that processing failed
				throw new IOException(t.getMessage(), t);
			}
		}
	}

	/**
	 * Validate column. Validate if the field is required and if the data is the correct sub-type.
	 * 
	 * @param dataRow
	 *            the row that corresponds to the given column, can be used for error tracking
	 * @param dataColumn
	 *            the column to validate
	 * @param dataSetColumn
	 *            associate meta information for column
	 * @param cellObject
	 *            cell that should contain this value
	 * @param connection
	 *            used by implementations for database access
	 */
	protected void validateColumn(DataRow dataRow, DataColumn dataColumn, DataSheetColumn dataSetColumn,
			Object cellObject, Connection connection) {
		// Assert non-empty if required
		if (dataSetColumn.isRequired() && Functions.empty(dataColumn.getValue())) {
			this.invalidate(Functions.empty(this.getCellValueAsString(cellObject)) ? this.getMessage(Error.missing)
					: this.getMessage(Error.invalid), dataColumn, dataRow);
		}

		// if column is valid to this point, then do more checking
		if (dataColumn.isValid()) {
			// check the data sub type, if it is not null
			if (!Functions.empty(dataColumn.getValue()) && dataSetColumn.getDataSubType() != null) {
				switch (dataSetColumn.getDataSubType()) {
				case EMAIL:
					if (!Functions.isEmail((String) dataColumn.getValue())) {
						this.invalidate(this.getMessage(Error.invalid), dataColumn, dataRow);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	public void invalidate(String message, DataColumn col, DataRow row) {
		col.setError(message);
		col.setValid(false);
		row.setValid(false);
		this.valid = false;
	}

	public boolean isValid() {
		return this.valid;
	}

	public String getError() {
		return this.error;
	}

	/**
	 * Retrieve row at specified index.
	 * 
	 * @param rowIndex
	 *            row index
	 * @return row
	 */
	public Object getRow(int rowIndex) {
		if (this.isXmlFormat) {
			return this.xmlWorkSheet.getRow(rowIndex);
		} else {
			return this.ole2WorkSheet.getRow(rowIndex);
		}
	}

	/**
	 * Get xml format row.
	 * 
	 * @param rowIndex
	 * @return XSSFRow
	 */
	public XSSFRow getXmlRow(int rowIndex) {
		return this.xmlWorkSheet.getRow(rowIndex);
	}

	/**
	 * Get old format (.xls) row.
	 * 
	 * @param rowIndex
	 * @return HSSFRow
	 */
	public HSSFRow getOle2Row(int rowIndex) {
		return this.ole2WorkSheet.getRow(rowIndex);
	}

	/**
	 * Get the cell object from a row.
	 * 
	 * @param rowObject
	 * @param column
	 * @return cell object
	 */
	public Object getCell(Object rowObject, int column) {
		if (this.isXmlFormat) {
			return ((XSSFRow) rowObject).getCell(column);
		} else {
			return ((HSSFRow) rowObject).getCell(column);
		}
	}

	/**
	 * Get cell object column index.
	 * 
	 * @param cellObject
	 * @return cell column index
	 */
	public int getColumnIndex(Object cellObject) {
		if (this.isXmlFormat) {
			return ((XSSFCell) cellObject).getColumnIndex();
		} else {
			return ((HSSFCell) cellObject).getColumnIndex();
		}
	}

	/**
	 * Return the cell string value from a cell object.
	 * 
	 * @param cellObject
	 * @return value
	 */
	protected String getCellValueAsString(Object cellObject) {
		String value = "";
		if (cellObject == null) {
			return value;
		}
		if (this.isXmlFormat) {
			XSSFCell cell = (XSSFCell) cellObject;
			if (cell.getCellType() == XSSFCell.CELL_TYPE_NUMERIC) {
				if (cell.getNumericCellValue() != 0) {
					value = String.valueOf((int) cell.getNumericCellValue());
				}
			} else {
				value = cell.getRichStringCellValue().toString();
			}
		} else {
			HSSFCell cell = (HSSFCell) cellObject;
			if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
				if (cell.getNumericCellValue() != 0) {
					value = String.valueOf((int) cell.getNumericCellValue());
				}
			} else {
				value = cell.getRichStringCellValue().toString();
			}
		}
		return Functions.trim(value);
	}

	/**
	 * Interpret cell contents.
	 * 
	 * @param cellObject
	 *            cell object to interpret
	 * @param dataType
	 *            type that the cell contents should be
	 * 
	 * @return object in that represents the cell contents
	 */
	protected Object getCellValue(Object cellObject, Field.Type dataType) {

		if (cellObject == null) {
			return null;
		}

		Object value = null;
		if (this.isXmlFormat) {
			XSSFCell cell = (XSSFCell) cellObject;
			int cellType = cell.getCellType();
			if (cellType == XSSFCell.CELL_TYPE_FORMULA) {
				cellType = cell.getCachedFormulaResultType();
			}
			if (cellType == XSSFCell.CELL_TYPE_NUMERIC) {
				value = cell.getNumericCellValue();
			} else if (cellType == XSSFCell.CELL_TYPE_STRING) {
				value = Functions.trim(cell.getRichStringCellValue().getString());
			} else if (cellType == XSSFCell.CELL_TYPE_BOOLEAN) {
				value = cell.getBooleanCellValue();
			}
		} else {
			HSSFCell cell = (HSSFCell) cellObject;
			int cellType = cell.getCellType();
			if (cellType == HSSFCell.CELL_TYPE_FORMULA) {
				cellType = cell.getCachedFormulaResultType();
			}
			if (cellType == HSSFCell.CELL_TYPE_NUMERIC) {
				value = cell.getNumericCellValue();
			} else if (cellType == HSSFCell.CELL_TYPE_STRING) {
				value = Functions.trim(cell.getRichStringCellValue().getString());
			} else if (cellType == HSSFCell.CELL_TYPE_BOOLEAN) {
				value = cell.getBooleanCellValue();
			}
		}

		switch (dataType) {
		case STRING:
			if (value instanceof Double) {
				// check if we have numbers that should be seen as a string
				String cellValue = BigDecimal.valueOf((Double) value).toPlainString();
				if (cellValue.endsWith(".0")) {
					cellValue = cellValue.substring(0, cellValue.indexOf(".0"));
				}
				return cellValue;
			} else {
				return value;
			}

		case INTEGER:
			if (value instanceof Double) {
				return ((Double) value).intValue();
			} else {
				return Functions.getInteger((String) value);
			}

		case DOUBLE:
			if (value instanceof Double) {
				return value;
			} else {
				return Functions.getDouble((String) value);
			}

		case FLOAT:
			if (value instanceof Double) {
				return ((Double) value).floatValue();
			} else {
				return Functions.getFloat((String) value);
			}

		case BOOLEAN:
			if (value instanceof Boolean) {
				return value;
			} else {
				return Functions.getBoolean((String) value);
			}

		default:
			logger.warn("Data type " + dataType.name() + " is not a valid cell value type.");
		}
		return null;
	}

	public List<DataRow> getRows() {
		return this.rows;
	}

	/**
	 * Returns true if the cell value is empty.
	 * 
	 * @param row
	 *            ole2/xml excel row
	 * @param col
	 *            column index
	 * @param dataColumn
	 *            metadata associate to column
	 * @return true if content is empty
	 */
	protected boolean isCellEmpty(Object row, int col, DataSheetColumn dataColumn) {
		if (this.isXmlFormat) {
			XSSFCell cell = ((XSSFRow) row).getCell(col);
			// check for null if a blank cell is the last cell in a row
			return (cell == null || Functions.empty(this.getCellValue(cell, dataColumn.getDataType())));
		} else {
			HSSFCell cell = ((HSSFRow) row).getCell(col);
			// check for null if a blank cell is the last cell in a row
			return (cell == null || Functions.empty(this.getCellValue(cell, dataColumn.getDataType())));
		}
	}

	/**
	 * Error message keys.
	 */
	public enum Error {
		sheetMissing("error.datasheet.nosheet", "Spreadsheet does not contain a sheet"), rowsMissing(
				"error.datasheet.norows", "DataSheet does not contain any rows"), dataMissing(
				"error.datasheet.nodata", "DataSheet only contains a header row...no data"), columnMissing(
				"error.datasheet.nocolumn", "DataSheet is missing required column {0}"), missing(
				"error.datasheet.label.missing", "missing"), invalid("error.datasheet.label.invalid", "invalid"), duplicate(
				"error.datasheet.label.duplicate", "duplicate");
		/** Resource bundle key. */
		public String key;
		/** English text of error. */
		public String message;

		private Error(String key, String message) {
			this.key = key;
			this.message = message;
		}
	}

}
