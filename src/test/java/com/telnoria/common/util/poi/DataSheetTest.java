/*
 * Builds the same small sheet with XSSF (.xlsx) and HSSF (.xls) and loads it through DataSheet and
 * SampleDataSheet against five column definitions. assertPeople checks the shared outcome: two
 * rows, typed values converted, and a bad email marking its row and the sheet invalid without a
 * sheet-level error. The .xlsx test also reads error text from the messages bundle, and shows that
 * a required column missing from the header gives a sheet-level error.
 */
package com.telnoria.common.util.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telnoria.common.web.Field;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataSheetTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final DataSheetColumn NAME = new DataSheetColumnImpl("name", "name", true, Field.Type.STRING, null);
	private static final DataSheetColumn EMAIL = new DataSheetColumnImpl("email", "email", false, Field.Type.STRING, Field.SubType.EMAIL);
	private static final DataSheetColumn AGE = new DataSheetColumnImpl("age", "age", false, Field.Type.INTEGER, null);
	/** Optional and absent from the sheets below. */
	private static final DataSheetColumn PHONE = new DataSheetColumnImpl("phone", "phone", false, Field.Type.STRING, null);
	private static final DataSheetColumn MOBILE = new DataSheetColumnImpl("mobile", "mobile", false, Field.Type.STRING, null);
	/**
	 * PHONE is optional and absent from the sheet, so its absence adds no error. MOBILE is present
	 * in the header.
	 */
	private static final DataSheetColumn[] COLUMNS = {NAME, EMAIL, AGE, PHONE, MOBILE};

	/**
	 * Header Name*, Email, Age, Mobile; two data rows, the second with a bad email and no age; then a blank
	 * row, which ends the data.
	 */
	private File sheet(Workbook wb, String name) throws Exception {
		Sheet s = wb.createSheet("people");
		// Null cells are skipped, so Bob has neither an Age cell nor a Mobile cell. Numbers go in
		// as doubles.
		Object[][] cells = {{"Name*", "Email", "Age", "Mobile"}, {"Ann", "ann@example.com", 30.0, 5551234567.0}, {"Bob", "bob at example", null}, {"", "", null}};
		for (int r = 0; r < cells.length; r++) {
			Row row = s.createRow(r);
			for (int c = 0; c < cells[r].length; c++) {
				if (cells[r][c] instanceof String) {
					row.createCell(c).setCellValue((String) cells[r][c]);
				} else if (cells[r][c] != null) {
					row.createCell(c).setCellValue((Double) cells[r][c]);
				}
			}
		}
		File f = tmp.newFile(name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			wb.write(out);
		}
		return f;
	}

	private static void assertPeople(DataSheet ds) {
		List<DataRow> rows = ds.getRows();
		// There are two rows, not three, because the blank row ends the data.
		assertEquals(2, rows.size());
		assertTrue(rows.get(0).isValid());
		assertEquals("Ann", rows.get(0).getColumns().get(NAME).getValue());
		// Age 30.0 comes back as the integer 30, and below, Mobile 5551234567.0 comes back as
		// "5551234567", with no decimal part or exponent.
		assertEquals(30, rows.get(0).getColumns().get(AGE).getValue());
		assertEquals("5551234567", rows.get(0).getColumns().get(MOBILE).getValue());
		assertFalse(rows.get(1).isValid());
		assertFalse(rows.get(1).getColumns().get(EMAIL).isValid());
		assertNull(rows.get(1).getColumns().get(AGE).getValue());
		// One bad row makes the sheet invalid, but getError stays null. That field carries
		// sheet-level errors such as the missing required column shown in the next test.
		assertFalse(ds.isValid());
		assertNull(ds.getError());
	}

	@Test
	public void importsAndValidatesAnXlsxWithMessagesFromTheBundle() throws Exception {
		File f = sheet(new XSSFWorkbook(), "people.xlsx");
		// Cell and sheet messages come from the messages bundle in Locale.US.
		DataSheet ds = new DataSheet(COLUMNS, f, true, null, true, "com.telnoria.common.resources.messages", Locale.US);
		ds.load(true, null);
		assertPeople(ds);
		assertEquals("invalid", ds.getRows().get(1).getColumns().get(EMAIL).getError());

		DataSheetColumn[] withCity = {NAME, new DataSheetColumnImpl("city", "city", true, Field.Type.STRING, null)};
		// city is required and absent from the header, so load records a sheet-level error rather
		// than row errors.
		DataSheet missing = new DataSheet(withCity, f, true, null, true, "com.telnoria.common.resources.messages", Locale.US);
		missing.load(true, null);
		assertFalse(missing.isValid());
		assertEquals("DataSheet is missing required column city", missing.getError());
	}

	@Test
	public void importsAnXlsWithTheSampleSheet() throws Exception {
		File f = sheet(new HSSFWorkbook(), "people.xls");
		// This is the same sheet written by HSSF as a legacy .xls, read by SampleDataSheet with
		// the same outcome.
		SampleDataSheet ds = new SampleDataSheet(COLUMNS, f, true, null, false);
		ds.load(true, null);
		assertPeople(ds);
	}
}
