/*
 * An item that plays an audio prompt alongside an image, holding the two file paths; it is built
 * from explicit values or from a section item.
 */
package com.melvivik.tell.test.items;

import com.melvivik.tell.test.representation.TELLSectionItem;

public class TELLItemAnswerTheQuestion extends TELLItem 
{
	private static final long serialVersionUID = -8501934580274600617L;

	private String audioPromptFilepath;
	private String imageFilePath;

	public TELLItemAnswerTheQuestion(Number itemId, String typeName, Number initialTimeout, Number endTimeout, Number maxDuration, String audioPromptFilepath, String imageFilePath)
	{
		super(itemId, typeName, initialTimeout, endTimeout, maxDuration);
		this.setAudioPromptFilepath(audioPromptFilepath);
		this.setImageFilePath(imageFilePath);
	}
	
	/**
	 * Both lookups use fixed keys and are unguarded, so the section item must supply "audio1" and
	 * "image1". systemPath is reused, and each lookup overwrites it before it is stored.
	 */
	public TELLItemAnswerTheQuestion(TELLSectionItem sectionItem)
	{
		super(sectionItem);
		String systemPath = "";
		systemPath = sectionItem.getAudioResources().get("audio1").getSystemResource().getExecutionFilePath();
		this.setAudioPromptFilepath(systemPath);
		systemPath = sectionItem.getImageResources().get("image1").getSystemResource().getExecutionFilePath();
	
		this.setImageFilePath(systemPath);
		this.setItemId(sectionItem.getAnsitem());
	}
	
	public String getImageFilePath()
	{
		return imageFilePath;
	}
	public void setImageFilePath(String imageFilePath) 
	{
		this.imageFilePath = imageFilePath;
	}
	public String getAudioPromptFilepath() 
	{
		return audioPromptFilepath;
	}
	public void setAudioPromptFilepath(String audioPromptFilepath) 
	{
		this.audioPromptFilepath = audioPromptFilepath;
	}
	@Override	
	public TestItemRepresentation getItemRepresentation() 
	{
		return TestItemRepresentation.ANSWER_THE_QUESTION;
	}
}
