/*
 * Holds one batch's own fields plus the inherited ones (printed, notes, validity window, key and
 * child beans), with its parameters keyed by name. A new bean starts with an empty RepositoryBean
 * and pinType "user". batchParams stays null until addBatchParam or setBatchParams fills it.
 * Equality follows the primary key, and toString prints only the fields that are not null.
 */
package com.telnoria.common.calib;

import com.telnoria.common.util.Functions;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("serial")
public final class BatchBean extends BaseBatchBean{
	
	//CHILD BEANS & COLLECTIONS
	private RepositoryBean repositoryBean;
	/**
	 * Keyed by each BatchParamBean's name. It is null until the first addBatchParam or
	 * setBatchParams call, so callers of getBatchParams must handle null.
	 */
	private Map<String,BatchParamBean> batchParams;
	
	private Integer quantity;
	private String pinType;
	
	//	CONSTRUCTORS
	public BatchBean() {
		super();
		this.repositoryBean = new RepositoryBean();
		// This is only a default: setPinType can replace it, including with null, and toString
		// then leaves it out.
		this.pinType = "user";
	}
	
	
	@Override
	public String toString() {
		// Each non-null field is written as "name=value, ", and the primary key goes last with no
		// separator. With a null key the output ends in ", ]", e.g. a fresh bean prints "BatchBean
		// [repositoryBean=..., pinType=user, ]".
		StringBuilder sb = new StringBuilder();
		sb.append("BatchBean [");
		if (repositoryBean != null) {
			sb.append("repositoryBean=");
			sb.append(repositoryBean);
			sb.append(", ");
		}
		if (batchParams != null) {
			sb.append("batchParams=");
			sb.append(batchParams);
			sb.append(", ");
		}
		if (quantity != null) {
			sb.append("quantity=");
			sb.append(quantity);
			sb.append(", ");
		}
		if (pinType != null) {
			sb.append("pinType=");
			sb.append(pinType);
			sb.append(", ");
		}
		if (printed != null) {
			sb.append("printed=");
			sb.append(printed);
			sb.append(", ");
		}
		if (notes != null) {
			sb.append("notes=");
			sb.append(notes);
			sb.append(", ");
		}
		if (validStart != null) {
			sb.append("validStart=");
			sb.append(validStart);
			sb.append(", ");
		}
		if (validEnd != null) {
			sb.append("validEnd=");
			sb.append(validEnd);
			sb.append(", ");
		}
		if (batchkey != null) {
			sb.append("batchkey=");
			sb.append(batchkey);
			sb.append(", ");
		}
		if (billingBean != null) {
			sb.append("billingBean=");
			sb.append(billingBean);
			sb.append(", ");
		}
		if (testpaperBean != null) {
			sb.append("testpaperBean=");
			sb.append(testpaperBean);
			sb.append(", ");
		}
		if (readingBean != null) {
			sb.append("readingBean=");
			sb.append(readingBean);
			sb.append(", ");
		}
		if (variantBean != null) {
			sb.append("variantBean=");
			sb.append(variantBean);
			sb.append(", ");
		}
		if (telnumSetBean != null) {
			sb.append("telnumSetBean=");
			sb.append(telnumSetBean);
			sb.append(", ");
		}
		if (l1Bean != null) {
			sb.append("l1Bean=");
			sb.append(l1Bean);
			sb.append(", ");
		}
		if (batchType != null) {
			sb.append("batchType=");
			sb.append(batchType);
			sb.append(", ");
		}
		if (m_primaryKey != null) {
			sb.append("m_primaryKey=");
			sb.append(m_primaryKey);
		}
		sb.append("]");
		return sb.toString();
	}
	
	
	
	/**
	 * Creates the map on first use. A second parameter with the same name replaces the first,
	 * since HashMap.put overwrites the entry. A null batchParam throws NullPointerException at
	 * getName.
	 */
	public void addBatchParam(BatchParamBean batchParam) {
		if (batchParams == null) {
			batchParams = new HashMap<String,BatchParamBean>();
		}
		
		batchParams.put(batchParam.getName(), batchParam);
	}
	
	
	/*
	 * 		Comparison method for java.util.Collections.
	 */
	@Override
	public boolean equals(Object obj) {
        if(obj instanceof BatchBean){
            BatchBean tst = (BatchBean) obj;
            // Equality rests only on the primary key. A bean whose key Functions.empty reports as
            // empty is equal only to itself.
            if(Functions.empty(this.getPrimaryKeyInteger())){
            	//	THIS BEAN has no primary key
                return this == tst;
            }else{
            	// Compares the boxed keys with Integer.equals, so two distinct BatchBean objects
            	// holding the same key value are equal.
            	return this.getPrimaryKeyInteger().equals(tst.getPrimaryKeyInteger());
            }
        }else{
            return false;
        }
    }
	
	
	
	
	
	//	ACCESSORS
	public Map<String,BatchParamBean> getBatchParams() {
		// Returns the live map, not a copy, so a caller's changes alter this bean's parameters.
		return batchParams;
	}

	public void setBatchParams(Map<String,BatchParamBean> batchParams) {
		this.batchParams = batchParams;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}


	public RepositoryBean getRepositoryBean() {
		return repositoryBean;
	}

	public void setRepositoryBean(RepositoryBean repositoryBean) {
		this.repositoryBean = repositoryBean;
	}


	public String getPinType() {
		return pinType;
	}


	public void setPinType(String pinType) {
		this.pinType = pinType;
	}
}
