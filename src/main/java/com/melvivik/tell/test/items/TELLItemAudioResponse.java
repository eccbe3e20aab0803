/*
 * An audio-response item holding item text, an image, an instruction audio and a prompt audio,
 * built from explicit values or from a section item. From a section item, the instruction audio
 * falls back to a fixed system test resource when the item lacks one. The prompt audio is read
 * without a check, and the text and image are optional, each checked by its own key.
 */
package com.melvivik.tell.test.items;

import com.melvivik.tell.test.representation.TELLImageResource;
import com.melvivik.tell.test.representation.TELLResource;
import com.melvivik.tell.test.representation.TELLSectionItem;
import com.melvivik.tell.test.representation.TELLTextResource;
import com.evsara.mdt.logger.Logger;

public class TELLItemAudioResponse extends TELLItem 
{
	private static final long serialVersionUID = 4598005323244680785L;

	private String itemText;
	private String imageFilepath;
	private String audioInstructionFilePath;
	private String audioPromptFilepath;
	private String instructionsText1;
	
	/**
	 * Takes the same argument order as the speaking item: image, instruction audio, prompt audio,
	 * instructions text, then item text.
	 */
	public TELLItemAudioResponse(Number itemId, String typeName, Number initialTimeout, Number endTimeout, Number maxDuration, String imageFilepath, String audioInstructionFilePath, String audioPromptFilepath, String instructionsText1, String itemText)
	{
		super(itemId, typeName, initialTimeout, endTimeout, maxDuration);
		
		setImageFilepath(imageFilepath);
		setAudioInstructionFilePath(audioInstructionFilePath);
		setAudioPromptFilepath(audioPromptFilepath);
		setInstructionsText1(instructionsText1);
		setItemText(itemText);
	}
	
	/**
	 * Leaves instructionsText1 null; the item id is set again from getAnsitem after the resources
	 * are read.
	 */
	public TELLItemAudioResponse(TELLSectionItem sectionItem)
	{
		super(sectionItem);
		
		// Without an instructional audio resource on the item, fall back to a fixed system test resource
		if(sectionItem.getAudioResources().get("instructionalAudio1") != null)
			this.setAudioInstructionFilePath(sectionItem.getAudioResources().get("instructionalAudio1").getSystemResource().getExecutionFilePath());
		else
		{
			// This fallback comes from the system-wide singleton's test resource manager, not from
			// the section item, and is logged at level 4 instead of the level 2 used for the
			// prompt path.
			this.setAudioInstructionFilePath(com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr().getResource("MInBfh5EwOZZBU-mpdlnJ7KtPdk.").getExecutionFilePath());
			Logger.log(4, "HACK: changed audio Instruction Path: %@ by manually loading 8FBdVWkin9Y0IpZC9v32sQReKgk.", getAudioInstructionFilePath() );
		}

		// Unlike the instruction audio, "audio1" has no fallback and is read without a null check.
		this.setAudioPromptFilepath(sectionItem.getAudioResources().get("audio1").getSystemResource().getExecutionFilePath());
		Logger.log(2, "Audio Prompt Path: %@", getAudioPromptFilepath());
 		
		// Checks for the "text1" key itself, so text resources under other keys alone leave
		// itemText null.
		if( sectionItem.getTextResources().get("text1") != null )
		{
			TELLTextResource textResource = (TELLTextResource)sectionItem.getTextResources().get("text1");
			this.setItemText(textResource.getContent());
		}
		
		if( sectionItem.getImageResources().get("image1") != null )
		{
			// Casts to TELLImageResource before reading its system resource path.
			this.setImageFilepath(((TELLImageResource)sectionItem.getImageResources().get("image1")).getSystemResource().getExecutionFilePath());
		}
 		this.setItemId(sectionItem.getAnsitem());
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
	public String getItemText() 
	{
		return itemText;
	}

	public void setItemText(String itemText) 
	{
		this.itemText = itemText;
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
		return TestItemRepresentation.AUDIO_RESPONSE;
	}
}
