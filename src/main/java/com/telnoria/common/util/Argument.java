package com.telnoria.common.util;

/**
 * One command-line argument that CommandArguments parses and validates: its flag (without the
 * dash), a short name, a description for help, a value type and whether it is required.
 */
public class Argument
{
  public enum Type { STRING, STRINGARRAY, INTEGER, DOUBLE, DATE, FILE, BOOLEAN }

  private final String flag;
  private final String name;
  private final String description;
  private final Type type;
  private final boolean required;
  private String errorMessage;

  public Argument(String flag, String name, String description, Type type, boolean required)
  {
    this.flag = flag;
    this.name = name;
    this.description = description;
    this.type = type;
    this.required = required;
  }

  public String getFlag()
  {
    return flag;
  }

  public String getName()
  {
    return name;
  }

  public String getDescription()
  {
    return description;
  }

  /**
   * The date pattern of a DATE argument; null means CommandArguments' default, dd-MM-yyyy.
   */
  public String getFormat()
  {
    return null;
  }

  public Type getType()
  {
    return type;
  }

  public boolean isRequired()
  {
    return required;
  }

  public String getErrorMessage()
  {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage)
  {
    this.errorMessage = errorMessage;
  }
}
