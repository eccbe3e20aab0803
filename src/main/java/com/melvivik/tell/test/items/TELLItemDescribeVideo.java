/*
 * Holds the video path, three audio prompt paths and a post-video timeout for a describe-the-video
 * item. The explicit constructor passes null for TELLItem's minimum, maximum and penalty times and
 * takes the timeout directly. The TELLSectionItem constructor derives that timeout from the
 * section item's maximum time and then logs the resolved paths. getItemRepresentation returns
 * DESCRIBE_VIDEO.
 */
package com.melvivik.tell.test.items;

import com.melvivik.tell.test.representation.TELLSectionItem;
import com.evsara.mdt.logger.Logger;

public class TELLItemDescribeVideo extends TELLItem {
    

    private String videoFilepath;
    private String audioPrompt1Filepath, audioPrompt2Filepath, audioPrompt3Filepath;
    /**
     * This is typed as a Number; when built from a section item it holds the int result of an
     * integer division.
     */
    private Number postVideoTimeout;
    
    public TELLItemDescribeVideo(Number inItemId, String inHomeDirectory, Number inPostVideoTimeout, String inAudioPrompt1, String inAudioPrompt2, String inAudioPrompt3, String inVideoFilepath)
    {
        // No min, max or penalty times are passed on; the only timing value this constructor
        // accepts is postVideoTimeout.
        super(inItemId, inHomeDirectory, null, null, null);
        setVideoFilepath(inVideoFilepath);
        setAudioPrompt1Filepath(inAudioPrompt1);
        setAudioPrompt2Filepath(inAudioPrompt2);
        setAudioPrompt3Filepath(inAudioPrompt3);
        setPostVideoTimeout(inPostVideoTimeout);

    }
    
    //Alternate Constructor
    public TELLItemDescribeVideo(TELLSectionItem tellSectionItem)
    {

        super(tellSectionItem);
        // The three instructional audio keys fill prompts 1 to 3 in order. None of the lookups is
        // null-checked, so all three entries and "video1" must exist.
        setAudioPrompt1Filepath(tellSectionItem.getAudioResources().get("instructionalAudio1").getSystemResource().getExecutionFilePath());
        setAudioPrompt2Filepath(tellSectionItem.getAudioResources().get("instructionalAudio2").getSystemResource().getExecutionFilePath());
        setAudioPrompt3Filepath(tellSectionItem.getAudioResources().get("instructionalAudio3").getSystemResource().getExecutionFilePath());
        setVideoFilepath(tellSectionItem.getVideoResources().get("video1").getSystemResource().getExecutionFilePath());
        // Integer division by 10 drops any remainder: a maxTime of 605 gives 60, and any maxTime
        // below 10 gives 0. intValue is called directly on getMaxTime's result, so that value must
        // not be null.
        setPostVideoTimeout(tellSectionItem.getMaxTime().intValue()/10);
        // This runs after all four paths have been set, so the logged values are the stored ones
        // read back through the getters.
        Logger.log(1, "2051 prompts\n %@ \n %@ \n %@ \n %@", getAudioPrompt1Filepath(),getAudioPrompt2Filepath(), getAudioPrompt3Filepath(),
                getVideoFilepath());
        // The id is set from the section item's ansitem value after the superclass constructor has
        // run.
        setItemId(tellSectionItem.getAnsitem());
    }

    
    public Number getPostVideoTimeout() {
		return postVideoTimeout;
	}



	public void setPostVideoTimeout(Number postVideoTimeout) {
		this.postVideoTimeout = postVideoTimeout;
	}



	public String getVideoFilepath() {
		return videoFilepath;
	}


	public void setVideoFilepath(String videoFilepath) {
		this.videoFilepath = videoFilepath;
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


	public String getAudioPrompt3Filepath() {
		return audioPrompt3Filepath;
	}


	public void setAudioPrompt3Filepath(String audioPrompt3Filepath) {
		this.audioPrompt3Filepath = audioPrompt3Filepath;
	}


	@Override
    public TestItemRepresentation getItemRepresentation() {
    	
    	return TestItemRepresentation.DESCRIBE_VIDEO;
  }

	
	 private static final long serialVersionUID = -6097053656771572965L;
  }
