/*
 * Holds a cue's description and type plus its per-language CueLangBean entries, and looks up
 * markup among those entries. cueLangBeans starts null and is only created by the first
 * addCueLangBean call. The three markup getters therefore throw NullPointerException before any
 * entry is added or set. Lookups scan in collection order and return the first match or null.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 *	Bean that maps to the CUES table
 */
@SuppressWarnings("serial")
public final class CueBean extends BaseBean{
	
	/*	'ITEM' cue type */
	public static final Integer CUE_TYPE_ITEM = new Integer(2);
	
	
	//	ATTRIBUTES
	private String descr;
	private Integer cueType;
	private String cueTypeDescr;
	
	//	CHILDREN
	private Collection<CueLangBean> cueLangBeans;
	
	
	
	// CONSTRUCTORS
	public CueBean() {
		super();
	}
	
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("CueBean [");
		if (descr != null) {
			sb.append("descr=");
			sb.append(descr);
			sb.append(", ");
		}
		if (cueType != null) {
			sb.append("cueType=");
			sb.append(cueType);
			sb.append(", ");
		}
		if (cueTypeDescr != null) {
			sb.append("cueTypeDescr=");
			sb.append(cueTypeDescr);
			sb.append(", ");
		}
		if (cueLangBeans != null) {
			sb.append("cueLangBeans=");
			sb.append(cueLangBeans);
			sb.append(", ");
		}
		if (m_primaryKey != null) {
			sb.append("m_primaryKey=");
			sb.append(m_primaryKey);
		}
		sb.append("]");
		return sb.toString();
	}
	
	
	
	
	
	/*
	 * 	retrieve the markup for a given L1
	 */
	public String getMarkupByL1(String l1){
		// Matching ignores case, so "eng" matches an entry whose L1 is "ENG". A null l1 argument
		// throws NullPointerException, while entries with a null L1 simply never match.
		for(CueLangBean tempBean : this.cueLangBeans){
			if(l1.equalsIgnoreCase(tempBean.getL1())){
				return tempBean.getMarkup();
			}
		}
		return null;
	}
	
	
	
	/*
	 * 	retrieve the markup for a given L2
	 */
	public String getMarkupByL2(String l2){
		for(CueLangBean tempBean : this.cueLangBeans){
			if(l2.equalsIgnoreCase(tempBean.getL2())){
				return tempBean.getMarkup();
			}
		}
		return null;
	}
	
	
	
	
	
	/*
	 * 		retrieve the markup of the first CueLangBean, or null if there is none
	 */
	public String getMarkup(){
		
		// The loop returns on its first pass, so this yields the first element's markup in
		// iteration order. For the ArrayList built by addCueLangBean, that is the first bean
		// added.
		Iterator iterator = cueLangBeans.iterator();
		
		while(iterator.hasNext()){
			CueLangBean cueLangBean = (CueLangBean) iterator.next();
			return cueLangBean.getMarkup();
		}
		
		return null;
	}
	
	
	public void addCueLangBean(CueLangBean bean){
		if( this.cueLangBeans == null ){
			// ArrayList keeps insertion order and allows duplicates, so adding the same bean twice
			// stores it twice.
			this.cueLangBeans = new ArrayList<CueLangBean>();
		}
		
		this.cueLangBeans.add( bean );
	}
	
	
	
	//	ACCESSORS
	public Collection<CueLangBean> getCueLangBeans() {
		return cueLangBeans;
	}
	public void setCueLangBeans(Collection<CueLangBean> cueLangBeans) {
		this.cueLangBeans = cueLangBeans;
	}
	public Integer getCueType() {
		return cueType;
	}
	public void setCueType(Integer cueType) {
		this.cueType = cueType;
	}
	public String getCueTypeDescr() {
		return cueTypeDescr;
	}
	public void setCueTypeDescr(String cueTypeDescr) {
		this.cueTypeDescr = cueTypeDescr;
	}
	public String getDescr() {
		return descr;
	}
	public void setDescr(String descr) {
		this.descr = descr;
	}	
}
