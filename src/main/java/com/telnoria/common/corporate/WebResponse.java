/*
 * Holds one answer to a web request question as a plain data holder: a sequence number, the answer
 * text, an other text, a show value kept as a string and a creation time, each read and written
 * through its own getter and setter with no checks.
 */
package com.telnoria.common.corporate;

import com.telnoria.common.beans.BaseBean;
import java.sql.Timestamp;

/**
 * An answer to a web request question.
 */
public class WebResponse extends BaseBean
{
  private Integer seq;
  private String text;
  private String other;
  private String show;
  /**
   * Uses java.sql.Timestamp, so the value maps directly onto a SQL timestamp column through JDBC.
   */
  private Timestamp createTime;

  public Integer getSeq()
  {
    return seq;
  }

  public void setSeq(Integer seq)
  {
    this.seq = seq;
  }

  public String getText()
  {
    return text;
  }

  public void setText(String text)
  {
    this.text = text;
  }

  public String getOther()
  {
    return other;
  }

  public void setOther(String other)
  {
    this.other = other;
  }

  public String getShow()
  {
    return show;
  }

  public void setShow(String show)
  {
    this.show = show;
  }

  public Timestamp getCreateTime()
  {
    return createTime;
  }

  public void setCreateTime(Timestamp createTime)
  {
    this.createTime = createTime;
  }
}
