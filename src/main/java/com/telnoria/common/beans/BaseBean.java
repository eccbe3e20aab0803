/*
 * Holds a serializable primary key of any type and converts it on demand to Integer, Long or
 * String. Subclasses add their own fields and print m_primaryKey in their own toString.
 */
package com.telnoria.common.beans;

import java.io.Serializable;

public class BaseBean implements Serializable
{
  public final static String KEY_NULL = "NULL";

  /**
   * May hold an Integer, Long or String. Each typed getter below returns null when it is null.
   */
  protected Object m_primaryKey;

  public Object getPrimaryKey()
  {
    return m_primaryKey;
  }

  public void setPrimaryKey( Object primaryKey )
  {
    this.m_primaryKey = primaryKey;
  }

  public Integer getPrimaryKeyInteger()
  {
    if (m_primaryKey == null)
    {
      return null;
    }
    else
    if (m_primaryKey instanceof Integer)
    {
      return (Integer)m_primaryKey;
    }
    else
    {
      // Any key that is not an Integer is cast to String and parsed, so "42" gives 42. A
      // non-numeric string throws NumberFormatException, and a Long key throws ClassCastException.
      return Integer.valueOf((String) m_primaryKey);
    }
  }

  public Long getPrimaryKeyLong()
  {
    if (m_primaryKey == null)
    {
      return null;
    }
    else
    if (m_primaryKey instanceof Long)
    {
      return (Long)m_primaryKey;
    }
    else
    if (m_primaryKey instanceof Integer)
    {
      // Integer keys widen, so 7 becomes 7L.
      return ((Integer)m_primaryKey).longValue();
    }
    else
    {
      return Long.valueOf((String) m_primaryKey);
    }
  }

  public String getPrimaryKeyString()
  {
    if (m_primaryKey == null)
    {
      return null;
    }
    else
    if (m_primaryKey instanceof String)
    {
      return (String) m_primaryKey;
    }
    else
    {
      return m_primaryKey.toString();
    }
  }

  @Override
  public String toString()
  {
    return (getClass().getName() + "[ "+
                "primaryKey=" + m_primaryKey
            + " ]");
  }

  protected String bin(Object obj)
  {
    // Maps null to an empty string so optional values can be concatenated without printing "null".
    return obj == null ? "" : obj.toString();
  }

}
