/*
 * Holds the data of one interactive image: a background image file path and the list of
 * interactive elements placed on it, read and written only through plain accessors and serialized
 * together.
 */
package com.melvivik.tell.test.customobjects;

import java.io.Serializable;
import java.util.ArrayList;

public class TELLInteractiveImage implements Serializable
{
    /**
     * Fixed so that objects serialized by one build stay readable after compatible changes to this
     * class.
     */
    private static final long serialVersionUID = 13111998063671857L;
	
    private String bgndImageFilepath;
    /**
     * Serializing succeeds only if every element in the list is itself serializable; the field
     * stays null until set.
     */
    private ArrayList<TELLInteractiveImageElement> interactiveElements;

	public String getBgndImageFilepath() {
		return bgndImageFilepath;
	}
	public void setBgndImageFilepath(String bgndImageFilepath) {
		this.bgndImageFilepath = bgndImageFilepath;
	}
	public ArrayList<TELLInteractiveImageElement> getInteractiveElements() {
		return interactiveElements;
	}
	public void setInteractiveElements(
			ArrayList<TELLInteractiveImageElement> interactiveElements) {
		this.interactiveElements = interactiveElements;
	}
}
