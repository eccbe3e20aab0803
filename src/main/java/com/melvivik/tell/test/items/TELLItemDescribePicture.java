/*
 * Holds an optional instructional audio path and a required image path for a describe-the-picture
 * item. The values are filled either from explicit arguments or from a TELLSectionItem's resource
 * collections, and the item reports DESCRIBE_PICTURE as its representation.
 */
package com.melvivik.tell.test.items;

import com.melvivik.tell.test.representation.TELLResource;
import com.melvivik.tell.test.representation.TELLSectionItem;

public class TELLItemDescribePicture extends TELLItem {
    

private String audioPromptFilepath;
private String imageFilePath;
    
    public TELLItemDescribePicture(Number inItemId, String inHomeDirectory, Number inMinTime, Number inMaxTime, Number inPenaltyTime, String inAudioPromptFilepath, String inImageFilePath) 
    {
       
        super(inItemId, inHomeDirectory, inMinTime, inMaxTime, inPenaltyTime);
        setAudioPromptFilepath(inAudioPromptFilepath);
        setImageFilePath(inImageFilePath);

    }

  //Alternate Constructor
    public TELLItemDescribePicture(TELLSectionItem tellSectionItem)
    {
       
        super(tellSectionItem);
        TELLResource instructionalAudio = tellSectionItem.getAudioResources().get("instructionalAudio1");
        // Instructional audio is optional here. Without an instructionalAudio1 entry the prompt
        // path stays null, so code reading getAudioPromptFilepath must handle null.
        if (instructionalAudio!=null)
        {
            setAudioPromptFilepath(instructionalAudio.getSystemResource().getExecutionFilePath());
        }
        // The image lookup has no presence check, so the section item must carry an "image1"
        // entry.
        setImageFilePath(tellSectionItem.getImageResources().get("image1").getSystemResource().getExecutionFilePath());
        // The id is taken from the section item's ansitem value after the superclass constructor
        // has run.
        setItemId(tellSectionItem.getAnsitem());
    }
    
    public String getImageFilePath() {
		return imageFilePath;
	}

	public void setImageFilePath(String imageFilePath) {
		this.imageFilePath = imageFilePath;
	}


	public String getAudioPromptFilepath() {
		return audioPromptFilepath;
	}

	public void setAudioPromptFilepath(String audioPromptFilepath) {
		this.audioPromptFilepath = audioPromptFilepath;
	}
	
	@Override
    public TestItemRepresentation getItemRepresentation() {
    	
    	return TestItemRepresentation.DESCRIBE_PICTURE;
  }
	
	
	
  private static final long serialVersionUID = -8501934580274600616L;

}
