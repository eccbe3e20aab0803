/*
 * Gathers the resources and timing for a listen-watch-explain item: two instruction audio paths,
 * two prompt audio paths, a video, an image, a comprehension-question timeout and the list of
 * sub-item ansitem ids. Built from a TELLSectionItem, it first reads the parent's own audio, video
 * and image entries. It then takes the prompt audio and time limits from the first two sub-items
 * and collects every sub-item's ansitem id in order. The explicit constructor sets the paths and
 * timeout but leaves ansitemIDs null. getItemRepresentation returns LISTEN_WATCH_EXPLAIN.
 */
package com.melvivik.tell.test.items;

import com.melvivik.tell.test.representation.TELLSectionItem;
import com.evsara.mdt.logger.Logger;

import java.util.ArrayList;

public class TELLItemListenWatchExplain extends TELLItem {
    
    
    private String audioInstructions1Filepath, audioInstructions2Filepath, audioPrompt1Filepath, audioPrompt2Filepath, videoFilepath, imageFilepath;
    private Number compQTimeout;
    /**
     * Holds one entry per sub-item, in sub-item order. It stays null until the section-item
     * constructor or setAnsitemIDs fills it.
     */
    private ArrayList<Number> ansitemIDs;
    
    
    public TELLItemListenWatchExplain(Number inItemId, String inHomeDirectory, Number inMinTime, Number inMaxTime, Number inPenaltyTime, Number inCompQTimeout, String inAudioInstructions1Filepath, String inAudioInstructions2Filepath, String inVideoFilepath, String inAudioPrompt1Filepath, String inAudioPrompt2Filepath, String inImageFilepath)
    {

        super(inItemId, inHomeDirectory, inMinTime, inMaxTime, inPenaltyTime);
        setAudioInstructions1Filepath(inAudioInstructions1Filepath);
        setAudioInstructions2Filepath(inAudioInstructions2Filepath);
        setAudioPrompt1Filepath(inAudioPrompt1Filepath);
        setAudioPrompt2Filepath(inAudioPrompt2Filepath);
        setVideoFilepath(inVideoFilepath);
        setImageFilepath(inImageFilepath);
        setCompQTimeout(inCompQTimeout);
    }
    
    public TELLItemListenWatchExplain(TELLSectionItem tellSectionItem)
    {
        
        super(tellSectionItem);
        // The parent's "instructionalAudio1" entry is stored as the second instruction path.
        setAudioInstructions2Filepath(tellSectionItem.getAudioResources().get("instructionalAudio1").getSystemResource().getExecutionFilePath());
        // Sub-items are indexed directly at 0 and 1, so the section item must have at least two.
        // Each of those sub-items supplies its prompt from its own "audio1" entry.
        setAudioPrompt1Filepath(tellSectionItem.getSubItems().get(0).getAudioResources().get("audio1").getSystemResource().getExecutionFilePath());
        setAudioPrompt2Filepath(tellSectionItem.getSubItems().get(1).getAudioResources().get("audio1").getSystemResource().getExecutionFilePath());
        setVideoFilepath(tellSectionItem.getVideoResources().get("video1").getSystemResource().getExecutionFilePath());
        // Both time limits come from the sub-items, each divided by 10 with integer division. For
        // example, sub-item maxTimes of 305 and 150 give a max duration of 30 and a comprehension
        // timeout of 15.
        setMaxDuration(tellSectionItem.getSubItems().get(0).getMaxTime().intValue()/10);
        // The second sub-item's limit, reduced the same way, becomes compQTimeout.
        setCompQTimeout(tellSectionItem.getSubItems().get(1).getMaxTime().intValue()/10);
        setImageFilepath(tellSectionItem.getImageResources().get("image1").getSystemResource().getExecutionFilePath());
        setItemId(tellSectionItem.getAnsitem());
        // A fresh list is created on each construction, so it holds ids from this section item's
        // sub-items only.
        ansitemIDs = new ArrayList<Number>();
        // This loop walks all sub-items, not just the first two. It logs each index and ansitem id
        // at level 2 before appending the id, and duplicate ids are kept.
        for (int index = 0; index < tellSectionItem.getSubItems().size(); index++)
        {
            Logger.log(2, "Ansitem ID {}: {}", index, tellSectionItem.getSubItems().get(index).getAnsitem());
            ansitemIDs.add(tellSectionItem.getSubItems().get(index).getAnsitem());
        }
    }
    
    
    public Number getCompQTimeout() {
		return compQTimeout;
	}

	public void setCompQTimeout(Number compQTimeout) {
		this.compQTimeout = compQTimeout;
	}

	/**
	 * Returns the stored list itself, so any changes the caller makes show up in this item.
	 */
	public ArrayList<Number> getAnsitemIDs() {
		return ansitemIDs;
	}

	/**
	 * Stores the given list by reference; null is accepted and is then what getAnsitemIDs returns.
	 */
	public void setAnsitemIDs(ArrayList<Number> ansitemIDs) {
		this.ansitemIDs = ansitemIDs;
	}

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

	public String getAudioPrompt1Filepath() {
		return audioPrompt1Filepath;
	}

	public void setAudioPrompt1Filepath(String audioPrompt1Filepath) {
		this.audioPrompt1Filepath = audioPrompt1Filepath;
	}

	public String getAudioPrompt2Filepath() {
		return audioPrompt2Filepath;
	}

	public void setAudioPrompt2Filepath(String audioPrompt2Filepath) {
		this.audioPrompt2Filepath = audioPrompt2Filepath;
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
 

	@Override
	public TestItemRepresentation getItemRepresentation() {
		return TestItemRepresentation.LISTEN_WATCH_EXPLAIN;
	}

	/**
	 * Version tag for Java serialization; changing it stops previously serialized instances of
	 * this class from deserializing.
	 */
	private static final long serialVersionUID = -2733284532835441734L;

  }
