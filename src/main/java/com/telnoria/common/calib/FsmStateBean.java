/*
 * Holds one state of a state machine: the owning machine id, the state number, a label and an
 * action string, and references to up to three cues, an item, a group and another machine. Each
 * reference is kept as a bean whose key and description FsmStateDB fills. The get methods taking a
 * boolean create the referenced bean on demand, which FsmStateDB uses both to store values read
 * from the database and to read keys when inserting.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

/**
 * State.
 *
 */
public final class FsmStateBean extends BaseBean {

	/**
	 * Id of the owning machine in calib.fsms; FsmDB sets it from the header key before each
	 * insert.
	 */
	private Integer m_fsm;
	/**
	 * State number, used by FsmBean.sortStates for ordering.
	 */
	private Integer m_state;
	private String m_label;
	private String m_action;
	private CueBean m_cue1;
	private CueBean m_cue2;
	private CueBean m_cue3;
	private ItemBean m_item1;
	private GroupBean m_grp;
	/**
	 * Another machine this state refers to, joined to calib.fsms on fsm1; FsmStateDB fills only
	 * its key and description, not its states.
	 */
	private FsmBean m_fsm1;


	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("FsmStateBean [");


		if (m_fsm != null) {
		sb.append("fsm=");
		sb.append(m_fsm);
		sb.append(", ");
		}
		if (m_state != null) {
		sb.append("state=");
		sb.append(m_state);
		sb.append(", ");
		}
		if (m_label != null) {
		sb.append("label=");
		sb.append(m_label);
		sb.append(", ");
		}
		if (m_action != null) {
		sb.append("action=");
		sb.append(m_action);
		sb.append(", ");
		}
		if (m_cue1 != null) {
		sb.append("cue1=");
		sb.append(m_cue1);
		sb.append(", ");
		}
		if (m_cue2 != null) {
		sb.append("cue2=");
		sb.append(m_cue2);
		sb.append(", ");
		}
		if (m_cue3 != null) {
		sb.append("cue3=");
		sb.append(m_cue3);
		sb.append(", ");
		}
		if (m_item1 != null) {
		sb.append("item1=");
		sb.append(m_item1);
		sb.append(", ");
		}
		if (m_grp != null) {
		sb.append("grp=");
		sb.append(m_grp);
		sb.append(", ");
		}
		if (m_fsm1 != null) {
		sb.append("fsm1=");
		sb.append(m_fsm1);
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
	 * With create true a missing cue is replaced by a new empty CueBean that stays attached to
	 * this state; with false a null is returned as is. The five methods below follow the same
	 * pattern for their own reference.
	 */
	public CueBean getCue1(boolean create) {
		if (m_cue1 == null && create) {
			m_cue1 = new CueBean();
		}
		return m_cue1;
	}
	public CueBean getCue2(boolean create) {
		if (m_cue2 == null && create) {
			m_cue2 = new CueBean();
		}
		return m_cue2;
	}
	public CueBean getCue3(boolean create) {
		if (m_cue3 == null && create) {
			m_cue3 = new CueBean();
		}
		return m_cue3;
	}
	public ItemBean getItem1(boolean create) {
		if (m_item1 == null && create) {
			m_item1 = new ItemBean();
		}
		return m_item1;
	}
	public GroupBean getGrp(boolean create) {
		if (m_grp == null && create) {
			m_grp = new GroupBean();
		}
		return m_grp;
	}
	public FsmBean getFsm1(boolean create) {
		if (m_fsm1 == null && create) {
			m_fsm1 = new FsmBean();
		}
		return m_fsm1;
	}


	public Integer getFsm() {
		return m_fsm;
	}
	
	public void setFsm(Integer fsm) {
		m_fsm = fsm;
	}
	
	public Integer getState() {
		return m_state;
	}
	
	public void setState(Integer state) {
		m_state = state;
	}
	
	public String getLabel() {
		return m_label;
	}
	
	public void setLabel(String label) {
		m_label = label;
	}
	
	public String getAction() {
		return m_action;
	}
	
	public void setAction(String action) {
		m_action = action;
	}
	
	public CueBean getCue1() {
		return m_cue1;
	}
	
	public void setCue1(CueBean cue1) {
		m_cue1 = cue1;
	}
	
	public CueBean getCue2() {
		return m_cue2;
	}
	
	public void setCue2(CueBean cue2) {
		m_cue2 = cue2;
	}
	
	public CueBean getCue3() {
		return m_cue3;
	}
	
	public void setCue3(CueBean cue3) {
		m_cue3 = cue3;
	}
	
	public ItemBean getItem1() {
		return m_item1;
	}
	
	public void setItem1(ItemBean item1) {
		m_item1 = item1;
	}
	
	public GroupBean getGrp() {
		return m_grp;
	}
	
	public void setGrp(GroupBean grp) {
		m_grp = grp;
	}
	
	public FsmBean getFsm1() {
		return m_fsm1;
	}
	
	public void setFsm1(FsmBean fsm1) {
		m_fsm1 = fsm1;
	}
	


}
