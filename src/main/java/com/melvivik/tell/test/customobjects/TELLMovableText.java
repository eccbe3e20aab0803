/*
 * A text view that carries extra per-view state alongside its text: whether it can be moved, its
 * original position and size, whether it is fragile with a hover gap, and whether it is marked
 * upper. All of it is stored and returned as given, with no behaviour attached.
 */
package com.melvivik.tell.test.customobjects;

import android.content.Context;
import android.graphics.Point;
import android.util.Size;
import android.widget.TextView;

public class TELLMovableText extends TextView
{
    private boolean movable;
    /**
     * Null until setOriginalPosition is called; the caller's Point instance is stored, so later
     * changes to that object show up here.
     */
    private Point originalPosition;
    private int fragileHoverGap;
    private boolean isFragile;
    private boolean isUpper;
    private Size originalSize;
    
	public TELLMovableText(Context context) 
	{
		super(context);
	}
	
	/**
	 * This overloads rather than overrides, since TextView's own setText takes a CharSequence;
	 * calls with a String argument bind here at compile time and simply forward to it.
	 */
	public void setText(String text) 
	{
		super.setText(text);
	}

	public boolean getMovable() 
	{
		return movable;
	}
	public void setMovable(boolean movable) 
	{
		this.movable = movable;
	}
	public Point getOriginalPosition() 
	{
		return originalPosition;
	}
	public void setOriginalPosition(Point originalPosition) 
	{
		this.originalPosition = originalPosition;
	}
	public int getFragileHoverGap() 
	{
		return fragileHoverGap;
	}
	public void setFragileHoverGap(int fragileHoverGap) 
	{
		this.fragileHoverGap = fragileHoverGap;
	}
	public boolean getIsFragile() 
	{
		return isFragile;
	}
	public void setIsFragile(boolean isFragile) 
	{
		this.isFragile = isFragile;
	}
	public boolean getIsUpper() 
	{
		return isUpper;
	}
	public void setIsUpper(boolean isUpper) 
	{
		this.isUpper = isUpper;
	}

	public Size getOriginalSize() 
	{
		return originalSize;
	}

	public void setOriginalSize(Size size) 
	{
		this.originalSize = size;
	}
}
