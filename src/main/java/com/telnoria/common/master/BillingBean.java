/*
 * Holds one master.billings row: the inherited key, the bill-to name, the status, a parent bean
 * and an optional ancestor array. BillingDB.initBean fills these fields. The parent bean usually
 * carries only the parent key. The ancestors are filled only when the hierarchy path was queried.
 */
package com.telnoria.common.master;

import com.telnoria.common.beans.BaseBean;

/**
 * Class representing a master.billings row.
 */
public final class BillingBean
    extends BaseBean
{

    // #region Private member variables

    private String      billto;
    private String      status;
    /**
     * initBean always sets this to a fresh bean holding just the parent key, and sometimes the
     * parent name. BillingDB.insert and update read its key, so a null here makes those calls
     * throw NullPointerException.
     */
    private BillingBean parentBean;
    /**
     * Stays null for a root row or when the path was not queried. Otherwise it runs from the
     * ancestor just above the parent up to the root, and the parent itself is excluded.
     */
    private BillingBean ancestors[];

    // #endregion

    // #region Public getters/setters

    public String getBillto()
    {
        return billto;
    }

    public void setBillto( String billto )
    {
        this.billto = billto;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus( String status )
    {
        this.status = status;
    }

    public BillingBean getParentBean()
    {
        return parentBean;
    }

    public void setParentBean( BillingBean parentBean )
    {
        this.parentBean = parentBean;
    }

    public BillingBean[] getAncestors()
    {
        return ancestors;
    }

    public void setAncestors( BillingBean[] ancestors )
    {
        this.ancestors = ancestors;
    }

    // #endregion

    // #region Public methods

    @Override
    public String toString()
    {
        // Prints the parent recursively through its own toString, but the ancestors only as a
        // count. A null parent or null ancestors prints as an empty value.
        return getClass().getName()
            + "[ "
            + "primaryKey=" + m_primaryKey
            + ", "
            + "billto=" + billto
            + ", "
            + "status=" + status
            + ", "
            + "parentBean=" + ( parentBean == null ? "" : parentBean.toString() )
            + ", "
            + "ancestors=" + ( ancestors != null ? String.valueOf( ancestors.length ) : "" )
            + " ]";
    }

    // #endregion

}
