/*
 * Holds the media and text for one complete-the-sentence test item: an optional instructional
 * audio path, an image path and the sentence text. The item is built either from explicit values
 * or from a TELLSectionItem, whose audio, text and image resource collections are looked up by
 * fixed keys and reduced to execution file paths or text content. getItemRepresentation reports
 * COMPLETE_SENTENCE so callers can tell this item apart from other TELLItem subclasses.
 */
package com.melvivik.tell.test.items;

import com.melvivik.tell.test.representation.TELLResource;
import com.melvivik.tell.test.representation.TELLSectionItem;
import com.melvivik.tell.test.representation.TELLTextResource;

public class TELLItemCompleteSentence extends TELLItem {
    

    private String audioPromptFilepath;
    private String imageFilePath;
    private String sentenceText;

    public TELLItemCompleteSentence(Number inItemId, String inHomeDirectory, Number inMinTime, Number inMaxTime, Number inPenaltyTime, String inAudioPromptFilepath, String inImageFilePath, String inSentenceText) 
    {
       
        super(inItemId, inHomeDirectory, inMinTime, inMaxTime, inPenaltyTime);
        setAudioPromptFilepath(inAudioPromptFilepath);
        setSentenceText(inSentenceText);
        setImageFilePath(inImageFilePath);

    }
    
    //Alternate Constructor
    public TELLItemCompleteSentence(TELLSectionItem tellSectionItem) 
    {
        
        super(tellSectionItem);
        // The instructional audio is optional. When it is absent, audioPromptFilepath stays null.
        TELLResource instructionalAudio = tellSectionItem.getAudioResources().get("instructionalAudio1");
        if (instructionalAudio != null)
        {
            setAudioPromptFilepath(instructionalAudio.getSystemResource().getExecutionFilePath());
        }
        
        // This only checks that some text resource exists. When one does, an entry under "text1"
        // is expected and must be a TELLTextResource for the cast to succeed; with no text
        // resources sentenceText stays null.
        if (tellSectionItem.getTextResources().size() > 0)
        {
            setSentenceText(((TELLTextResource) tellSectionItem.getTextResources().get("text1")).getContent());
        }
        // The image follows the same pattern: with no image resources imageFilePath stays null,
        // otherwise the "image1" entry supplies the path.
        if (tellSectionItem.getImageResources().size() > 0)
        {
            setImageFilePath(tellSectionItem.getImageResources().get("image1").getSystemResource().getExecutionFilePath());
        }
       
        // The item id is set from the section item's ansitem value after super(tellSectionItem)
        // has run.
        setItemId(tellSectionItem.getAnsitem());
    }
    


  public String getAudioPromptFilepath() {
		return audioPromptFilepath;
	}

	public void setAudioPromptFilepath(String audioPromptFilepath) {
		this.audioPromptFilepath = audioPromptFilepath;
	}

	public String getImageFilePath() {
		return imageFilePath;
	}

	public void setImageFilePath(String imageFilePath) {
		this.imageFilePath = imageFilePath;
	}

	public String getSentenceText() {
		return sentenceText;
	}

	public void setSentenceText(String sentenceText) {
		this.sentenceText = sentenceText;
	}

	@Override
    public TestItemRepresentation getItemRepresentation() {
    	
		return TestItemRepresentation.COMPLETE_SENTENCE;
    }


  /**
   * Version tag for Java serialization; changing it stops previously serialized instances of this
   * class from deserializing.
   */
  private static final long serialVersionUID = 4938680414083684260L;

  }
