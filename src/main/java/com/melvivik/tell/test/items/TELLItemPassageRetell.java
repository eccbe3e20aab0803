/*
 * Holds the file paths of two instructional audio clips, one prompt clip and one video for a
 * passage-retell test item, either passed in directly or read from a TELLSectionItem's resource
 * maps. Getters and setters only store and return these strings, and getItemRepresentation reports
 * PASSAGE_RETELL so callers can tell this item type apart from the others.
 */
package com.melvivik.tell.test.items;

import com.melvivik.tell.test.representation.TELLSectionItem;

/**
 * Items Type: Passage Retell
 * 
 */
public class TELLItemPassageRetell extends TELLItem {

	private static final long	serialVersionUID		= 8324151029784856699L;

	private String				audioInstructions1Filepath		= null;
	private String				audioInstructions2Filepath	= null;
	private String				videoFilepath			= null;
	private String				audioPrompt1Filepath			= null;

	//Constructor that takes the item's field values directly
	public TELLItemPassageRetell(final Number id, final String name, final Number duration, final Number sortOrder,
			final Number score, final String audioInstructions1Filepath, final String audioInstructions2Filepath,
			final String videoFilepath, final String audioPrompt1Filepath) {

		// Setter order does not matter, as each setter writes only its own field.
		super(id, name, duration, sortOrder, score);
		setAudioInstructions1Filepath(audioInstructions1Filepath);
		setAudioInstructions2Filepath(audioInstructions2Filepath);
		setAudioPrompt1Filepath(audioPrompt1Filepath);
		setVideoFilepath(videoFilepath);

	}

	//Constructor that handles the TELLSectionItem class
	public TELLItemPassageRetell(final TELLSectionItem item) {

		super(item);
		// Each lookup chain is dereferenced with no null check, so the section item must carry a
		// resource under every key used here, each with a system resource.
		setAudioInstructions1Filepath(item.getAudioResources().get("instructionalAudio1").getSystemResource().getExecutionFilePath());
		setAudioInstructions2Filepath(item.getAudioResources().get("instructionalAudio2").getSystemResource().getExecutionFilePath());
		// The third instructional audio clip is stored as the prompt, not as a third instruction.
		setAudioPrompt1Filepath(item.getAudioResources().get("instructionalAudio3").getSystemResource().getExecutionFilePath());
		setVideoFilepath(item.getVideoResources().get("video1").getSystemResource().getExecutionFilePath());
		// Runs after super(item), so the item id set here is the section item's ansitem value.
		setItemId(item.getAnsitem());

	}

	//Get and set fields for Audio Instructions 1 Filepath 
	public String getAudioInstructions1Filepath() {

		return audioInstructions1Filepath;
	}


	public void setAudioInstructions1Filepath(final String audioInstructions1Filepath) {

		this.audioInstructions1Filepath = audioInstructions1Filepath;
	}


	//Get and set fields for Audio Instructions 2 Filepath
	public String getAudioInstructions2Filepath() {

		return audioInstructions2Filepath;
	}


	public void setAudioInstructions2Filepath(final String audioInstructions2Filepath) {

		this.audioInstructions2Filepath = audioInstructions2Filepath;
	}


	//Get and set fields for Audio Prompt 1 Filepath
	public String getAudioPrompt1Filepath() {

		return audioPrompt1Filepath;
	}


	public void setAudioPrompt1Filepath(final String audioPrompt1Filepath) {

		this.audioPrompt1Filepath = audioPrompt1Filepath;
	}


	//Get and set fields for Video Filepath
	public String getVideoFilepath() {

		return videoFilepath;
	}


	public void setVideoFilepath(final String videoFilepath) {

		this.videoFilepath = videoFilepath;
	}


	@Override
	public TestItemRepresentation getItemRepresentation() {

		return TestItemRepresentation.PASSAGE_RETELL;
	}
}
