package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

/**
 * Pin Beans represent info for the Pins on a calib chip.
 *
 */
public final class PinBean extends BaseBean {
    
    /**
     * The stored type values. isOfType compares against them ignoring case.
     */
    public static final String TYPE_USER = "user";
    public static final String TYPE_GRADER = "grader";
    public static final String TYPE_PERSID = "persID";
    public static final String TYPE_GROUPID = "groupID";

    /** Pin type, should be either "user", "grader", "persID", or
     * "groupID".
     */
    private String type;

    /** PLT registration ID of batch, if batch was registered.*/
    private Long pltRegistrationId;
    
    @Override
	public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("PinBean [");
        // Null fields are left out. A trailing ", " remains when the primary key is null, for
        // example "PinBean [type=user, ]".
        if (type != null) {
            b.append("type=");
            b.append(type);
            b.append(", ");
        }
        if (pltRegistrationId != null) {
            b.append("pltRegistrationId=");
            b.append(pltRegistrationId);
            b.append(", ");
        }
        if (m_primaryKey != null) {
            b.append("m_primaryKey=");
            b.append(m_primaryKey);
        }
        b.append("]");
        return b.toString();
    }

    public boolean isOfType(String type) {
        // A null argument returns false, and so does a null stored type, since
        // equalsIgnoreCase(null) is false.
        return type != null && type.equalsIgnoreCase(this.type);
    }
    
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getPltRegistrationId() {
		return pltRegistrationId;
	}

	public void setPltRegistrationId(Long pltRegistrationId) {
		this.pltRegistrationId = pltRegistrationId;
	}
    
    

}
