/*
 * Fields are only stored and returned, with no checks or logic; each stays null until its setter
 * runs.
 */
package com.melvivik.tell.test.customobjects;

import android.graphics.Point;

import java.util.Date;

// Stores a single touch: when it happened, where, and on which object
public class TELLTouchData 
{	
	private Date touchDate;
	private Point touchPoint;
	private String objectName;
	
	public TELLTouchData()
	{
	}
		    
	public Date getTouchDate() 
	{
		return touchDate;
	}
	public void setTouchDate(Date touchDate) 
	{
		this.touchDate = touchDate;
	}
	public Point getTouchPoint() 
	{
		return touchPoint;
	}
	public void setTouchPoint(Point touchPoint) {
		this.touchPoint = touchPoint;
	}
	public String getObjectName() 
	{
		return objectName;
	}
	public void setObjectName(String objectName) 
	{
		this.objectName = objectName;
	}
}
