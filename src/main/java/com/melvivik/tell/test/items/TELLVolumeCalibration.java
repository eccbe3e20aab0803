/*
 * Holds a volume calibration step with three file paths: an audio prompt, a video and music. It
 * passes null for max duration, initial timeout and end timeout to TELLItem, so it carries no
 * timing values, and each path is stored through its setter. getItemRepresentation reports
 * VOLUME_CALIBRATION.
 */
package com.melvivik.tell.test.items;

public class TELLVolumeCalibration extends TELLItem
{
    private static final long serialVersionUID = 4583635023673770285L;
    
    private String volumeCheckAudioPrompt;
    private String volumeCheckMusic;
    private String volumeCheckVideo;

    //Constructor
    public TELLVolumeCalibration(Number itemId, String itemName, String volumeCheckAudioPrompt, String volumeCheckVideo, String volumeCheckMusic)
    {
        // The constructor takes the video before the music, while the fields list music before
        // video, so callers must pass them in parameter order.
        super(itemId, itemName, null, null, null);
        
        this.setVolumeCheckAudioPrompt(volumeCheckAudioPrompt);
        this.setVolumeCheckVideo(volumeCheckVideo);
        this.setVolumeCheckMusic(volumeCheckMusic);
    }
    
    //File path of the volume check audio prompt.
    public String getVolumeCheckAudioPrompt()
    {
        return this.volumeCheckAudioPrompt;
    }
    
    public void setVolumeCheckAudioPrompt(String volumeCheckAudioPrompt)
    {
        this.volumeCheckAudioPrompt = volumeCheckAudioPrompt;
    }
    
    //Defines the video file of the volume check.
    public String getVolumeCheckVideo()
    {
        return this.volumeCheckVideo;
    }
    
    public void setVolumeCheckVideo(String volumeCheckVideo)
    {
        this.volumeCheckVideo = volumeCheckVideo;
    }
    
    //Defines the music of the volume check.
    public String getVolumeCheckMusic()
    {
        return this.volumeCheckMusic;
    }
    
    public void setVolumeCheckMusic(String volumeCheckMusic)
    {
        this.volumeCheckMusic = volumeCheckMusic;
    }
    
    @Override
    public TestItemRepresentation getItemRepresentation()
    {
        return TestItemRepresentation.VOLUME_CALIBRATION;
    }
}
