/*
 * Records one object's path: a start point and time set at construction, timestamped points
 * appended through addPathPoint, and an end point and time set by the caller. It passes between
 * components as a Parcelable, writing its six fields in a fixed order that the parcel constructor
 * reads back. isPoint separates a path with no recorded points from one with movement.
 */
package com.melvivik.tell.test.customobjects;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class TELLPathTracker implements Parcelable
{
    private Point startPoint;
    /**
     * End point and time are set only through their setters; no constructor fills them, so they
     * stay null otherwise.
     */
    private Point endPoint;
    private Date startTime;
    private Date endTime;
    private ArrayList<TELLPathPoint> pathPoints;
    private String objectName;
    
    public TELLPathTracker()
    {
    	// Default state: an empty object name, a start point of (-1, -1), and a start time of now.
    	this(null, new Point(-1, -1));
    }
    
    public TELLPathTracker(String objectName, Point point)
    {
    	setObjectName(objectName);
    	// A null name becomes "", so getObjectName returns non-null right after this constructor,
    	// although setObjectName can still store null later.
    	if (getObjectName() == null)
    		setObjectName("");
    	// Init start values
    	setStartPoint(point);
    	setStartTime(new Date());
    	// Init paths
    	pathPoints = new ArrayList<TELLPathPoint>();
    }
    
    /**
     * Must read in exactly the order writeToParcel writes: start point, end point, start time, end
     * time, the point list, then the name. The list is created first so that readList has
     * somewhere to put the elements it reads back.
     */
    public TELLPathTracker (final Parcel src) 
    {
		startPoint = (Point)src.readParcelable(TELLPathTracker.class.getClassLoader());
		endPoint = (Point)src.readParcelable(TELLPathTracker.class.getClassLoader());
		startTime = (Date)src.readSerializable();
		endTime = (Date)src.readSerializable();
		pathPoints = new ArrayList<TELLPathPoint>();
		src.readList(pathPoints, TELLPathTracker.class.getClassLoader());
		objectName = src.readString();
	}	
    
	@Override	
	public int describeContents() 
	{
		return 0;
	}

	@Override	
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeParcelable(startPoint, flags);
		dest.writeParcelable(endPoint, flags);
		dest.writeSerializable(startTime);
		dest.writeSerializable(endTime);
		dest.writeList(pathPoints);
		dest.writeString(objectName);
    }
    
    /**
     * Stamps each point with the time of this call, not the time of the original event; does
     * nothing if the list has been set to null.
     */
    public void addPathPoint(Point point)
	{
		if (pathPoints != null)
		{
			TELLPathPoint newPathPoint = new TELLPathPoint();
			newPathPoint.setTime(new Date());
			newPathPoint.setPoint(point);
			getPathPoints().add(newPathPoint);
		}
	}
	
	/**
	 * True when no path points were recorded, including when the list is null; for example, a
	 * tracker that never receives an addPathPoint call counts as a single point.
	 */
	public boolean isPoint()
	{
		return pathPoints == null || pathPoints.isEmpty();
	}

	public Point getStartPoint() 
	{
		return startPoint;
	}

	public void setStartPoint(Point startPoint) 
	{
		this.startPoint = startPoint;
	}

	public Date getStartTime() 
	{
		return startTime;
	}

	public void setStartTime(Date startTime) 
	{
		this.startTime = startTime;
	}

	public ArrayList<TELLPathPoint> getPathPoints() 
	{
		return pathPoints;
	}

	public void setPathPoints(ArrayList<TELLPathPoint> pathPoints) 
	{
		this.pathPoints = pathPoints;
	}

	public String getObjectName() 
	{
		return objectName;
	}

	public void setObjectName(String objectName) 
	{
		this.objectName = objectName;
	}

	public Point getEndPoint() 
	{
		return endPoint;
	}

	public void setEndPoint(Point endPoint) 
	{
		this.endPoint = endPoint;
	}

	public Date getEndTime() 
	{
		return endTime;
	}

	public void setEndTime(Date endTime) 
	{
		this.endTime = endTime;
	}
	
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
    {
		@Override		
		public TELLPathTracker createFromParcel(Parcel in) {
			return new TELLPathTracker(in);
		}

		@Override		
		public TELLPathTracker[] newArray(int size) {
			return new TELLPathTracker[size];
		}
	};	
}
