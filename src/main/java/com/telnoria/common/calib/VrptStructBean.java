package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

/**
 * Report structure key plus description. VariantDB fills descr from vrptstruct_descr only when the
 * join flag is set.
 */
public class VrptStructBean extends BaseBean{

	private String descr;

	@Override
	public String toString() {
        return new StringBuffer()
            .append(getClass().getName() +"[ ")
            .append("primaryKey=").append(m_primaryKey).append(", ")
            .append("descr=").append(descr).append(" ]")
            .toString();
    }
	

	/**
	 * Gets the Descr.
	 *
	 * @return Returns the Descr
	 */
	public String getDescr() {
		return this.descr;
	}

	
	/**
	 * Sets the Descr.
	 *
	 * @param descr The Descr to set.
	 */
	public void setDescr(String descr) {
		this.descr = descr;
	}


}
