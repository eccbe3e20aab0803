/*
 * Stores an audio prompt path and an image path for the item reported as DRAW_TEXT_LW. The values
 * are taken either from explicit arguments, along with min, max and penalty durations, or from a
 * TELLSectionItem's audio1 and image1 resources.
 */
package com.melvivik.tell.test.items;

import com.melvivik.tell.test.representation.TELLSectionItem;

public class TELLItemDrawTextLW extends TELLItem {
    
    private String audioPrompt1Filepath;
    private String imageFilepath;
    
    public TELLItemDrawTextLW(Number inId, String inHomeDirectory, Number inMinDuration, Number inMaxDuration, Number inPenaltyDuration, String inAudioPrompt1, String inImageFilepath)
    {
        super(inId, inHomeDirectory, inMinDuration, inMaxDuration, inPenaltyDuration);

        setAudioPrompt1Filepath(inAudioPrompt1);
        setImageFilepath(inImageFilepath);
    }

    //Alternate Constructor
  public TELLItemDrawTextLW(TELLSectionItem tellSectionItem)
  {

      super(tellSectionItem);
      // Both lookups chain directly into getSystemResource, so the section item needs both an
      // "audio1" entry and an "image1" entry.
      setAudioPrompt1Filepath(tellSectionItem.getAudioResources().get("audio1").getSystemResource().getExecutionFilePath());
      setImageFilepath(tellSectionItem.getImageResources().get("image1").getSystemResource().getExecutionFilePath());
      // The id is set from the section item's ansitem value after the superclass constructor has
      // run.
      setItemId(tellSectionItem.getAnsitem());
  }


  public String getAudioPrompt1Filepath() {
		return audioPrompt1Filepath;
	}

	public void setAudioPrompt1Filepath(String audioPrompt1Filepath) {
		this.audioPrompt1Filepath = audioPrompt1Filepath;
	}

	public String getImageFilepath() {
		return imageFilepath;
	}

	public void setImageFilepath(String imageFilepath) {
		this.imageFilepath = imageFilepath;
	}
	

	@Override
	public TestItemRepresentation getItemRepresentation() {
		// The returned representation is the only behaviour that sets this class apart from
		// TELLItemDrawTextCELDT.
		return TestItemRepresentation.DRAW_TEXT_LW;
	}


	private static final long serialVersionUID = -7992790845730256727L;
	

  }
