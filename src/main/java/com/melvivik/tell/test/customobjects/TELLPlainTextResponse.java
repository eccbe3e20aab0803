/*
 * Extends a plain-text response with a list of text states and carries that list through parcels.
 * The inherited fields are written and read first and the list after them, so the superclass and
 * subclass orders must stay in step.
 */
package com.melvivik.tell.test.customobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.evsara.mdt.test.responses.PlainTextResponse;

import java.util.ArrayList;

public class TELLPlainTextResponse extends PlainTextResponse
{
    private ArrayList<TELLTextState> textStates;
    
    public TELLPlainTextResponse()
	{
    	super();
    	// Takes the list from the inherited getTextStates accessor instead of creating a new one.
    	textStates = getTextStates();
	}
    
    public TELLPlainTextResponse(final Parcel src)
	{
    	super(src);
		textStates = new ArrayList<TELLTextState>();
		// Elements are loaded with TELLTextState's class loader so that they come back as that
		// type.
		src.readList(textStates, TELLTextState.class.getClassLoader());
	}
	 
	@Override
	public int describeContents() 
	{
		return super.describeContents();
	}
	
	@Override
    public void writeToParcel(Parcel dest, int flags) 
	{
		super.writeToParcel(dest, flags);
		dest.writeList(textStates);
	}
	
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
    {
		@Override
		public TELLPlainTextResponse createFromParcel(Parcel source) 
		{
			return new TELLPlainTextResponse(source);
		}

		@Override
		public TELLPlainTextResponse[] newArray(int size) 
		{
			return new TELLPlainTextResponse[size];
		}
	};
}
