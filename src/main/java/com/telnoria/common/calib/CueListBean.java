/*
 * Holds a cue list's description and its items. Items are added one at a time and then sorted by
 * each item's seq value.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * CueListBean
 */
public final class CueListBean extends BaseBean {

	private String descr;
	/**
	 * Stays null until an item is added or a list is set, so getCueListItemBeans can return null.
	 */
	private List<CueListItemBean> cueListItemBeans = null;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CueListBean [");
		if (descr != null) {
			builder.append("descr=");
			builder.append(descr);
			builder.append(", ");
		}
		if (m_primaryKey != null) {
			builder.append("m_primaryKey=");
			builder.append(m_primaryKey);
		}
		builder.append("]");
		return builder.toString();
	}

	// helper to add a cuelistitembean to the list
	public void addCueListItem(CueListItemBean b) {
		if (cueListItemBeans == null) {
			cueListItemBeans = new ArrayList<CueListItemBean>();
		}

		cueListItemBeans.add(b);
	}

	// helper class to sort the list
	class CueListItemSorter implements Comparator<CueListItemBean> {
		@Override
		public int compare(CueListItemBean o1, CueListItemBean o2) {
			// items without a seq are sorted last
			final int maxseq = 99999;
			// A missing seq counts as 99999, so seqs 3, null, 1 sort as 1, 3, null. A real seq
			// above 99999 would sort after the null one.
			Integer i1 = o1.getSeq() == null ? maxseq : o1.getSeq();
			Integer i2 = o2.getSeq() == null ? maxseq : o2.getSeq();
			return i1.compareTo(i2);
		}

	}

	// sort the list, if the list exists
	public void sortCueListItems() {
		if (this.cueListItemBeans != null) {
			// Collections.sort is stable, so items with equal or missing seq keep their insertion
			// order.
			Collections.sort(cueListItemBeans, new CueListItemSorter());
		}
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public List<CueListItemBean> getCueListItemBeans() {
		return cueListItemBeans;
	}

	public void setCueListItemBeans(List<CueListItemBean> cueListItemBeans) {
		this.cueListItemBeans = cueListItemBeans;
	}

}
