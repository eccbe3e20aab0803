/*
 * Plain bean for one comm property row, holding a description, a server host name, up to three IP
 * addresses, a port and a poll time, all as strings. CommPropertyDB fills it from
 * master.commproperties and sets the key through BaseBean.
 */
package com.telnoria.common.master;

import com.telnoria.common.beans.BaseBean;

/**
 * CommProperty bean class.
 */
public final class CommProperty extends BaseBean
{
	private String descr;
	private String satserverhostname;
	private String satserveripaddr1;
	private String satserveripaddr2;
	private String satserveripaddr3;
	/**
	 * Port and poll time are kept as text, with no parsing or range check in this bean.
	 */
	private String satserverport;
	private String polltime;

	public String getDescr(){
		return descr;
	}
	public void setDescr(String descr){
		this.descr = descr;
	}
	
	public String getSatserverhostname() {
		return satserverhostname;
	}
	public void setSatserverhostname(String satserverhostname) {
		this.satserverhostname = satserverhostname;
	}
	
	public String getSatserveripaddr1() {
		return satserveripaddr1;
	}
	public void setSatserveripaddr1(String satserveripaddr1) {
		this.satserveripaddr1 = satserveripaddr1;
	}
	
	public String getSatserveripaddr2() {
		return satserveripaddr2;
	}
	public void setSatserveripaddr2(String satserveripaddr2) {
		this.satserveripaddr2 = satserveripaddr2;
	}
	
	public String getSatserveripaddr3() {
		return satserveripaddr3;
	}
	public void setSatserveripaddr3(String satserveripaddr3) {
		this.satserveripaddr3 = satserveripaddr3;
	}
	
	public String getSatserverport() {
		return satserverport;
	}
	public void setSatserverport(String satserverport) {
		this.satserverport = satserverport;
	}
	
	public String getPolltime() {
		return polltime;
	}
	public void setPolltime(String polltime) {
		this.polltime = polltime;
	}
	
}
