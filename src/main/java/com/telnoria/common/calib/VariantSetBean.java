/*
 * Holds a variant set's primary key and description; toString renders both as ClassName[
 * primaryKey=..., descr=... ].
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

public final class VariantSetBean extends BaseBean{

    private String descr;

    @Override
    public String toString() {
        return new StringBuffer()
            .append(getClass().getName() +"[ ")
            .append("primaryKey=").append(m_primaryKey).append(", ")
            .append("descr=").append(descr).append(" ]")
            .toString();
    }

	public String getDescr() {
		return this.descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}
	
}
