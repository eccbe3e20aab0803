/*
 * A parcelable record of one point on a path together with its time. The parcel constructor reads
 * the point and then the time, in the same order writeToParcel writes them, so the two methods
 * must change together; CREATOR lets Android rebuild instances from a parcel.
 */
package com.melvivik.tell.test.customobjects;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class TELLPathPoint implements Parcelable {
	
    private Point point;
    private Date time;
    
    public TELLPathPoint()
    {
    }
    
    /**
     * Reads in write order: first the point through this class's loader, then the date as a
     * serializable.
     */
    public TELLPathPoint (final Parcel src) 
    {
		point = (Point) src.readParcelable(TELLPathPoint.class.getClassLoader());
		time = (Date)src.readSerializable();
	}
    
	@Override	
	public int describeContents() 
	{
		return 0;
	}

	@Override	
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeParcelable(point, flags);
		dest.writeSerializable(time);
	}
	/**
	 * Declared as a raw Parcelable.Creator, but both methods still return TELLPathPoint types.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
    {
		@Override		
		public TELLPathPoint createFromParcel(Parcel in) 
		{
			return new TELLPathPoint(in);
		}

		@Override		
		public TELLPathPoint[] newArray(int size) {
			return new TELLPathPoint[size];
		}
	};
	public Point getPoint() 
	{
		return point;
	}
	public void setPoint(Point point) 
	{
		this.point = point;
	}
	public Date getTime() 
	{
		return time;
	}
	public void setTime(Date time)
	{
		this.time = time;
	}
}
