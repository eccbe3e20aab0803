/*
 * A speaking-task item holding item text, an image, an instruction audio and a prompt audio. It is
 * built either from explicit values or from a section item; in the second case, resources are
 * looked up by fixed keys and their execution file paths are stored.
 */
package com.melvivik.tell.test.items;

import com.melvivik.tell.test.representation.TELLSectionItem;
import com.melvivik.tell.test.representation.TELLTextResource;
import com.evsara.mdt.logger.Logger;

public class TELLItemActBySpeaking extends TELLItem 
{
	private static final long serialVersionUID = 3341640229519319687L;

	private String itemText;
	private String imageFilepath;
	private String audioInstructionFilePath;
	private String audioPromptFilepath;
	private String instructionsText1;
	
	/**
	 * The argument order differs from the field order: image, instruction audio, prompt audio,
	 * instructions text, then item text.
	 */
	public TELLItemActBySpeaking(Number itemId, String typeName, Number initialTimeout, Number endTimeout, Number maxDuration, String imageFilepath, String audioInstructionFilePath, String audioPromptFilepath, String instructionsText1, String itemText)
	{
		super(itemId, typeName, initialTimeout, endTimeout, maxDuration);
		
		setImageFilepath(imageFilepath);
		setAudioInstructionFilePath(audioInstructionFilePath);
		setAudioPromptFilepath(audioPromptFilepath);
		setInstructionsText1(instructionsText1);
		setItemText(itemText);
	}
	
	/**
	 * Both audio resources are dereferenced without a null check, unlike the text and image.
	 * instructionsText1 is never set here and stays null.
	 */
	public TELLItemActBySpeaking(TELLSectionItem sectionItem)
	{
		super(sectionItem);
		
		this.setAudioInstructionFilePath(sectionItem.getAudioResources().get("instructionalAudio1").getSystemResource().getExecutionFilePath());
		Logger.log(2, "Audio Instruction Path: %@", getAudioInstructionFilePath() );

		this.setAudioPromptFilepath(sectionItem.getAudioResources().get("audio1").getSystemResource().getExecutionFilePath());
		Logger.log(2, "Audio Prompt Path: %@", getAudioPromptFilepath());
 		
		// Runs whenever any text resource exists, then takes the one keyed "text1" and casts it to
		// TELLTextResource.
		if( sectionItem.getTextResources().size() > 0 )
		{
			TELLTextResource textResource = (TELLTextResource)sectionItem.getTextResources().get("text1");
			this.setItemText(textResource.getContent());
		}
		
		// Same rule for the image: if any image resource is present, "image1" is read.
		if( sectionItem.getImageResources().size() > 0 )
		{
			this.setImageFilepath(sectionItem.getImageResources().get("image1").getSystemResource().getExecutionFilePath());
		}
 		this.setItemId(sectionItem.getAnsitem());
	}
	
	public String getItemText() 
	{
		return itemText;
	}
	public void setItemText(String itemText) 
	{
		this.itemText = itemText;
	}
	public String getAudioInstructionFilePath() 
	{
		return audioInstructionFilePath;
	}
	public void setAudioInstructionFilePath(String audioInstructionFilePath) 
	{
		this.audioInstructionFilePath = audioInstructionFilePath;
	}
	public String getAudioPromptFilepath() 
	{
		return audioPromptFilepath;
	}
	public void setAudioPromptFilepath(String audioPromptFilepath) 
	{
		this.audioPromptFilepath = audioPromptFilepath;
	}
	public String getInstructionsText1() 
	{
		return instructionsText1;
	}
	public void setInstructionsText1(String instructionsText1) 
	{
		this.instructionsText1 = instructionsText1;
	}
	public String getImageFilepath() 
	{
		return imageFilepath;
	}
	public void setImageFilepath(String imageFilepath) 
	{
		this.imageFilepath = imageFilepath;
	}
	@Override
	public TestItemRepresentation getItemRepresentation() 
	{
		return TestItemRepresentation.ACT_BY_SPEAKING;
	}
}
