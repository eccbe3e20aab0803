package com.melvivik.tell.test.items;

import com.melvivik.tell.test.representation.TELLSectionItem;

/**
 * Items Type: Name The Object
 * 
 */
public class TELLItemNameObject extends TELLItem {
	
	private static final long	serialVersionUID			= 2953786095589012503L;
	
	private String				imageFilepath				= null;
	private String				audioInstructionFilePath	= null;
	private String				audioPromptFilepath			= null;

	//Constructor that takes the item's field values directly
	public TELLItemNameObject(final Number id, final String name, final Number duration, final Number sortOrder,
			final Number score, final String imageFilepath, final String audioInstructionFilePath,
			final String audioPromptFilepath) {
		
		// Arguments are stored as given, with no null checks.
		super(id, name, duration, sortOrder, score);
		setImageFilepath(imageFilepath);
		setAudioInstructionFilePath(audioInstructionFilePath);
		setAudioPromptFilepath(audioPromptFilepath);

	}

	//Constructor that handles TELLSectionItem class
	public TELLItemNameObject(final TELLSectionItem item) {

		// Built from a section item, audioInstructionFilePath is never set and stays null. The
		// prompt comes from "instructionalAudio1" and the image from "image1".
		super(item);
		// Both lookups chain without null checks, so the item must carry these keys, each with a
		// system resource, or construction throws.
		setAudioPromptFilepath(item.getAudioResources().get("instructionalAudio1").getSystemResource().getExecutionFilePath());
		setImageFilepath(item.getImageResources().get("image1").getSystemResource().getExecutionFilePath());
		setItemId(item.getAnsitem());

	}
	
	//Get and set fields for Image filepath
	public String getImageFilepath() {
	
		return imageFilepath;
	}


	public void setImageFilepath(final String imageFilepath) {
	
		this.imageFilepath = imageFilepath;
	}


	//Get and set fields for Audio Instruction
	public String getAudioInstructionFilePath() {
	
		return audioInstructionFilePath;
	}


	public void setAudioInstructionFilePath(final String audioInstructionFilePath) {
	
		this.audioInstructionFilePath = audioInstructionFilePath;
	}


	//Get and set fields for Audio Prompt
	public String getAudioPromptFilepath() {
	
		return audioPromptFilepath;
	}


	public void setAudioPromptFilepath(final String audioPromptFilepath) {
	
		this.audioPromptFilepath = audioPromptFilepath;
	}


	@Override
	public TestItemRepresentation getItemRepresentation() {

		return TestItemRepresentation.NAME_OBJECT;
	}
}
