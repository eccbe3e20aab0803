/*
 * Combines an attribute's definition for a portal (its id, name, type, required value and seq)
 * with one user's value, so a single object carries both the definition and that user's value.
 */
package com.telnoria.common.portal;

import com.telnoria.common.beans.BaseBean;

/**
 * A custom attribute of a portal and its value for one user.
 */
public class CustomAttribute extends BaseBean
{
  private String id;
  private String name;
  private String type;
  /**
   * required is a String, not a Boolean, so its meaning depends on the values the loader stores.
   */
  private String required;
  /**
   * seq is stored as given, and nothing in this class sorts by it.
   */
  private Integer seq;
  /**
   * portal and userPk are Long keys, matching the Long portal key in User.
   */
  private Long portal;
  private Long userPk;
  private String value;

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public String getRequired()
  {
    return required;
  }

  public void setRequired(String required)
  {
    this.required = required;
  }

  public Integer getSeq()
  {
    return seq;
  }

  public void setSeq(Integer seq)
  {
    this.seq = seq;
  }

  public Long getPortal()
  {
    return portal;
  }

  public void setPortal(Long portal)
  {
    this.portal = portal;
  }

  public Long getUserPk()
  {
    return userPk;
  }

  public void setUserPk(Long userPk)
  {
    this.userPk = userPk;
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
