/*
 * Stores one name and value pair about a person, with person holding that person's Integer key.
 */
package com.telnoria.common.master;

import com.telnoria.common.beans.BaseBean;

/**
 * A named value about a person (master.personinfos).
 */
public class PersonInfoBean extends BaseBean
{
  private Integer person;
  private String name;
  /**
   * value is a String, so typed data is stored in text form.
   */
  private String value;

  public Integer getPerson()
  {
    return person;
  }

  public void setPerson(Integer person)
  {
    this.person = person;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }
}
