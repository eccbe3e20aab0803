/*
 * Holds a form question's text, instruction, required marker and response mode as strings, with
 * plain getters and setters. WebRequest uses instances as keys of its question-to-response map.
 */
package com.telnoria.common.corporate;

import com.telnoria.common.beans.BaseBean;

/**
 * A question of a web request form; the key is the question id.
 */
public class WebQuestion extends BaseBean
{
  private String text;
  private String instruction;
  /**
   * A string, not a boolean; this class neither parses nor checks it.
   */
  private String required;
  private String responseMode;

  public String getText()
  {
    return text;
  }

  public void setText(String text)
  {
    this.text = text;
  }

  public String getInstruction()
  {
    return instruction;
  }

  public void setInstruction(String instruction)
  {
    this.instruction = instruction;
  }

  public String getRequired()
  {
    return required;
  }

  public void setRequired(String required)
  {
    this.required = required;
  }

  public String getResponseMode()
  {
    return responseMode;
  }

  public void setResponseMode(String responseMode)
  {
    this.responseMode = responseMode;
  }
}
