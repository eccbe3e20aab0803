/*
 * Holds a microphone calibration step with an audio prompt path and a video path. It passes null
 * for max duration, initial timeout and end timeout to TELLItem, so it carries no timing values,
 * and it has no constructor taking a retrieved section item. getItemRepresentation reports
 * MIC_CALIBRATION.
 */
package com.melvivik.tell.test.items;

public class TELLMicCalibration extends TELLItem
{
    private static final long serialVersionUID = -7395400730032738253L;
    
    private String micCheckAudioPrompt;
    private String micCheckVideo;

    //Constructor
    public TELLMicCalibration(Number itemId, String itemName, String micCheckAudioPrompt, String micCheckVideo)
    {
        super(itemId, itemName, null, null, null);
        
        this.setMicCheckAudioPrompt(micCheckAudioPrompt);
        // Both paths are stored as given, with no check for null.
        this.setMicCheckVideo(micCheckVideo);
    }
    
    //Defines the audio prompt file of the mic check.
    public String getMicCheckAudioPrompt()
    {
        return this.micCheckAudioPrompt;
    }
    
    public void setMicCheckAudioPrompt(String micCheckAudioPrompt)
    {
        this.micCheckAudioPrompt = micCheckAudioPrompt;
    }
    
    //Defines the video file of the mic check.
    public String getMicCheckVideo()
    {
        return this.micCheckVideo;
    }
    
    public void setMicCheckVideo(String micCheckVideo)
    {
        this.micCheckVideo = micCheckVideo;
    }
    
    @Override
    public TestItemRepresentation getItemRepresentation()
    {
        return TestItemRepresentation.MIC_CALIBRATION;
    }
}
