/*
 * Holds one row of master.satcalls: the call key kept in the inherited primary key, a BigDecimal
 * local call value and two timestamps, filled by SatCallDB and printed by toString.
 */
package com.telnoria.common.master;

import com.telnoria.common.beans.BaseBean;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Bean holding satellite call information.
 *
 */
public final class SatCallBean extends BaseBean {
	
	/* Data Members */
	private BigDecimal  			localCall;
 	private Timestamp  				received;
 	private Timestamp   			receiveDone;   	
  	
          
    /* Constructors */
	public SatCallBean() {
        super();        
    }

	
    /**
     * Prints the fully qualified class name and all four values, for example SatCallBean[
     * primaryKey=7, localCall=null, received=null, receiveDone=null ] after the package prefix;
     * unset fields appear as null.
     */
    @Override
    public String toString() {
		return(new StringBuffer().append(getClass().getName() + "[ ").
            append("primaryKey=").append(m_primaryKey).append(", ").
            append("localCall=").append(localCall).append(", ").
            append("received=").append(received).append(", ").
            append("receiveDone=").append(receiveDone).append(" ]").
            toString()
        );
    }


    public BigDecimal getLocalCall() { return(localCall); }
    public void setLocalCall(BigDecimal localCall) { this.localCall = localCall; }

    public Timestamp getReceived() { return(received); }
    public void setReceived(Timestamp received) { this.received = received; }

    public Timestamp getReceiveDone() { return(receiveDone); }
    public void setReceiveDone(Timestamp receiveDone) { this.receiveDone = receiveDone; }

            
}
