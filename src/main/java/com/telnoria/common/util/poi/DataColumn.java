/*
 * Holds one cell of a sheet row: its column index, the column definition and the fixed value, plus
 * a valid flag and an error message that checks can change afterwards.
 */
package com.telnoria.common.util.poi;

/**
 * One cell's value in a DataRow, with its column definition; valid until an error is set.
 */
public class DataColumn
{
  private final int index;
  private final DataSheetColumn columnDefinition;
  private final Object value;
  private boolean valid = true;
  private String error;

  public DataColumn(int index, DataSheetColumn columnDefinition, Object value)
  {
    this.index = index;
    this.columnDefinition = columnDefinition;
    this.value = value;
  }

  public int getIndex()
  {
    return index;
  }

  public DataSheetColumn getColumnDefinition()
  {
    return columnDefinition;
  }

  public Object getValue()
  {
    return value;
  }

  public boolean isValid()
  {
    return valid;
  }

  public void setValid(boolean valid)
  {
    this.valid = valid;
  }

  public String getError()
  {
    return error;
  }

  /**
   * Sets only the message; isValid keeps its value until setValid is called.
   */
  public void setError(String error)
  {
    this.error = error;
  }
}
