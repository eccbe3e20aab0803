/*
 * Holds the file paths of two instructional audio clips, a video and an image for a read-along
 * test item, supplied directly or read from a TELLSectionItem. Accessors only store and return the
 * strings, and getItemRepresentation reports READ_ALONG.
 */
package com.melvivik.tell.test.items;

import com.melvivik.tell.test.representation.TELLSectionItem;

/**
 * Items Type: Read Along
 * 
 */

public class TELLItemReadAlong extends TELLItem {

	/**
	 * No initializer, so each path is null until a constructor or setter sets it.
	 */
	private String	audioInstructions1Filepath;
	private String	audioInstructions2Filepath;
	private String	videoFilepath;
	private String	imageFilepath;

	public String getAudioInstructions1Filepath() {
	
	    return audioInstructions1Filepath;
	}


	public void setAudioInstructions1Filepath(String audioInstructions1Filepath) {
	
	    this.audioInstructions1Filepath = audioInstructions1Filepath;
	}


	public String getAudioInstructions2Filepath() {
	
	    return audioInstructions2Filepath;
	}


	public void setAudioInstructions2Filepath(String audioInstructions2Filepath) {
	
	    this.audioInstructions2Filepath = audioInstructions2Filepath;
	}


	public String getVideoFilepath() {
	
	    return videoFilepath;
	}


	public void setVideoFilepath(String videoFilepath) {
	
	    this.videoFilepath = videoFilepath;
	}


	public String getImageFilepath() {
	
	    return imageFilepath;
	}


	public void setImageFilepath(String imageFilepath) {
	
	    this.imageFilepath = imageFilepath;
	}


	public TELLItemReadAlong(final Number id, final String name, final Number duration, final Number sortOrder, final Number score, final String audioInstructions1Filepath, final String audioInstructions2Filepath, final String videoFilepath,
	        final String imageFilepath) {
		
		super(id, name, duration, sortOrder, score);
		
		// Fields are assigned directly here, whereas the section-item constructor goes through the
		// setters.
		this.audioInstructions1Filepath = audioInstructions1Filepath;
		this.audioInstructions2Filepath = audioInstructions2Filepath;
		this.videoFilepath = videoFilepath;
		this.imageFilepath = imageFilepath;
	
	}


	public TELLItemReadAlong(final TELLSectionItem item) {
		
		super(item);
		
		// Each lookup chain is dereferenced with no null check, so the section item needs audio
		// keys instructionalAudio1 and instructionalAudio2, video1 and image1, each with a system
		// resource.
		setAudioInstructions1Filepath(item.getAudioResources().get("instructionalAudio1").getSystemResource().getExecutionFilePath());
		setAudioInstructions2Filepath(item.getAudioResources().get("instructionalAudio2").getSystemResource().getExecutionFilePath());
		setVideoFilepath(item.getVideoResources().get("video1").getSystemResource().getExecutionFilePath());
		setImageFilepath(item.getImageResources().get("image1").getSystemResource().getExecutionFilePath());
		// The item id comes from the section item's ansitem value, set after super(item) has run.
		setItemId(item.getAnsitem());
	
	}


	@Override
	public TestItemRepresentation getItemRepresentation() {
		
		return TestItemRepresentation.READ_ALONG;

	}
}
