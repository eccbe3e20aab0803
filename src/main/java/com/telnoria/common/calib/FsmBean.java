/*
 * Holds one state machine: a description, the primary key inherited from BaseBean, and a list of
 * FsmStateBean states that addState creates lazily and sortStates can order by state number.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * State machine.
 *
 */
public final class FsmBean extends BaseBean {

	private String m_descr;
	/**
	 * Stays null until addState or setFsmStateBeans is called, so callers of getFsmStateBeans must
	 * allow for null.
	 */
	private List<FsmStateBean> m_states;


	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("FsmBean [");

		if (m_descr != null) {
			sb.append("descr=");
			sb.append(m_descr);
			sb.append(", ");
		}

		if (m_states != null) {
			sb.append("fsmStateBeans=");
			sb.append(m_states);
			sb.append(", ");
		}

		if (m_primaryKey != null) {
			sb.append("m_primaryKey=");
			sb.append(m_primaryKey);
		}

		sb.append("]");
		return sb.toString();
	}


	public void addState(FsmStateBean state) {
		if (m_states == null) {
			m_states = new ArrayList<FsmStateBean>();
		}
		m_states.add(state);
	}


	public String getDescr() {
		return m_descr;
	}
	public void setDescr(String descr) {
		m_descr = descr;
	}


	public List<FsmStateBean> getFsmStateBeans() {
		return m_states;
	}
	public void setFsmStateBeans(List<FsmStateBean> states) {
		m_states = states;
	}
	public void sortStates() {
		if (m_states != null) {
			Collections.sort(m_states, new StateSorter());
		}
	}
	/**
	 * Orders ascending by the Integer state number, so states 3, 1, 2 sort to 1, 2, 3.
	 */
	class StateSorter implements Comparator<FsmStateBean> {
	    public int compare(FsmStateBean a, FsmStateBean b)
        {
	    	return a.getState().compareTo(b.getState());
        }
	}


}
