/*
 * Holds one portal subscription row as a bean: its scalar columns, an optional calling-location
 * bean, and two lists that stay null until set or until the first add call. The companion DAO
 * fills the scalar fields and calling location from a query row. Its score-parameter loader clears
 * and refills scoreParams through addScoreParam. toString prints only the fields that are set.
 */
package com.telnoria.common.portal;

import com.telnoria.common.beans.BaseBean;
import com.telnoria.common.master.IddBean;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class Subscription extends BaseBean {
	private Long portal;
	/**
	 * Calibration batch the subscription draws TINs from; the DAO row-locks this batch while
	 * assigning TINs and skips score loading when it is null.
	 */
	private Long batch; 
	private String name; 
	private String id; 
	private String descr; 
	/**
	 * Validity window; the DAO's active-subscription filters keep rows whose start is not after
	 * now and whose end is null or not yet passed, so a null end means open-ended.
	 */
	private Timestamp validStart; 
	private Timestamp validEnd; 
	/**
	 * Loaded from max_tins.
	 */
	private Integer maxTins; 
	/**
	 * Number of TINs a user receives from the batch on sign-up; the DAO also passes it as the
	 * count of new PINs requested for the batch afterwards.
	 */
	private Integer tinsPerUser; 
	/**
	 * Number of extra TINs handed out when a user's subscription is extended, used the same way as
	 * tinsPerUser.
	 */
	private Integer userAutoExtend; 
	/**
	 * Null when the subscription row has no calling location; otherwise built from the
	 * outer-joined IDD columns.
	 */
	private IddBean callingLocation;

	/**
	 * Null until set or until the first addTinNumber call; the getter returns this same list
	 * object.
	 */
	private List<Long> tinNumbers; 
	/**
	 * Refilled in seq order by the DAO's score loader, which clears it first when non-empty and
	 * otherwise lets addScoreParam create it.
	 */
	private List<String> scoreParams; 
	
	/**
	 * Each non-null field is followed by a comma and a space, and the inherited key comes last
	 * with no separator; null fields are left out. A bean with portal 5 and key 7 prints as
	 * Subscription [portal=5, m_primaryKey=7].
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Subscription [");
		if (portal != null) {
			builder.append("portal=");
			builder.append(portal);
			builder.append(", ");
		}
		if (batch != null) {
			builder.append("batch=");
			builder.append(batch);
			builder.append(", ");
		}
		if (name != null) {
			builder.append("name=");
			builder.append(name);
			builder.append(", ");
		}
		if (id != null) {
			builder.append("id=");
			builder.append(id);
			builder.append(", ");
		}
		if (descr != null) {
			builder.append("descr=");
			builder.append(descr);
			builder.append(", ");
		}
		if (validStart != null) {
			builder.append("validStart=");
			builder.append(validStart);
			builder.append(", ");
		}
		if (validEnd != null) {
			builder.append("validEnd=");
			builder.append(validEnd);
			builder.append(", ");
		}
		if (maxTins != null) {
			builder.append("maxTins=");
			builder.append(maxTins);
			builder.append(", ");
		}
		if (tinsPerUser != null) {
			builder.append("tinsPerUser=");
			builder.append(tinsPerUser);
			builder.append(", ");
		}
		if (userAutoExtend != null) {
			builder.append("userAutoExtend=");
			builder.append(userAutoExtend);
			builder.append(", ");
		}
		if (callingLocation != null) {
			builder.append("callingLocation=");
			builder.append(callingLocation);
			builder.append(", ");
		}
		if (tinNumbers != null) {
			builder.append("tinNumbers=");
			builder.append(tinNumbers);
			builder.append(", ");
		}
		if (scoreParams != null) {
			builder.append("scoreParams=");
			builder.append(scoreParams);
			builder.append(", ");
		}
		if (m_primaryKey != null) {
			builder.append("m_primaryKey=");
			builder.append(m_primaryKey);
		}
		builder.append("]");
		return builder.toString();
	}
	
	/**
	 * Creates the list on first use so adding to a fresh bean works; a list given through
	 * setTinNumbers is appended to in place.
	 */
	public void addTinNumber(Long tinNumber) {
		if (tinNumbers == null) {
			tinNumbers = new ArrayList<Long>();
		}
		tinNumbers.add(tinNumber);
	}
	
	/**
	 * Same lazy creation as addTinNumber; the score loader relies on it when the list is still
	 * null.
	 */
	public void addScoreParam(String scoreParam) {
		if (scoreParams == null) {
			scoreParams = new ArrayList<String>();
		}
		scoreParams.add(scoreParam);
	}

	public Long getPortal() {
		return portal;
	}

	public void setPortal(Long portal) {
		this.portal = portal;
	}
	
	public Long getBatch() {
		return batch;
	}

	public void setBatch(Long batch) {
		this.batch = batch;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public Timestamp getValidStart() {
		return validStart;
	}

	public void setValidStart(Timestamp validStart) {
		this.validStart = validStart;
	}

	public Timestamp getValidEnd() {
		return validEnd;
	}

	public void setValidEnd(Timestamp validEnd) {
		this.validEnd = validEnd;
	}

	public Integer getMaxTins() {
		return maxTins;
	}

	public void setMaxTins(Integer maxTins) {
		this.maxTins = maxTins;
	}

	public Integer getTinsPerUser() {
		return tinsPerUser;
	}

	public void setTinsPerUser(Integer tinsPerUser) {
		this.tinsPerUser = tinsPerUser;
	}

	public Integer getUserAutoExtend() {
		return userAutoExtend;
	}

	public void setUserAutoExtend(Integer userAutoExtend) {
		this.userAutoExtend = userAutoExtend;
	}

	public IddBean getCallingLocation() {
		return callingLocation;
	}

	public void setCallingLocation(IddBean callingLocation) {
		this.callingLocation = callingLocation;
	}

	public List<Long> getTinNumbers() {
		return tinNumbers;
	}

	public void setTinNumbers(List<Long> tinNumbers) {
		this.tinNumbers = tinNumbers;
	}

	public List<String> getScoreParams() {
		return scoreParams;
	}

	public void setScoreParams(List<String> scoreParams) {
		this.scoreParams = scoreParams;
	}
}
