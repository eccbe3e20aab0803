/*
 * Holds two JSTL Result tables filled by CallDB.searchCallsByBatch and returns each through a
 * getter, with no other logic.
 */
package com.telnoria.common.master;

import javax.servlet.jsp.jstl.sql.Result;

public class CallsByBatchBean
{
	private Result statuses;
	private Result data;
	
	public CallsByBatchBean(Result statuses, Result data)
	{
		this.statuses = statuses;
		this.data = data;
	}

	public Result getStatuses()
	{
		return statuses;
	}

	public Result getData()
	{
		return data;
	}


}
