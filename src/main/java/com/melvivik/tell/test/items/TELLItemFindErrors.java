/*
 * Holds the audio prompt path, the sentence text and a multiple-touch flag for a find-the-errors
 * item. The explicit constructor takes the flag from the caller. The TELLSectionItem constructor
 * always sets the flag to false and fills the text only when text resources exist.
 * getItemRepresentation returns FIND_ERRORS.
 */
package com.melvivik.tell.test.items;

import com.melvivik.tell.test.representation.TELLSectionItem;
import com.melvivik.tell.test.representation.TELLTextResource;

public class TELLItemFindErrors extends TELLItem {
    

    private boolean allowMultipleTouches;
    private String audioPromptFilepath;
    private String sentenceText;
    
    public TELLItemFindErrors(Number inId, String inHomeDirectory, Number inMinDuration, Number inMaxDuration, Number inPenaltyDuration, String inAudioPromptFilepath, String inSentenceText, boolean inAllowMultipleTouches)
    {
        super(inId, inHomeDirectory, inMinDuration, inMaxDuration, inPenaltyDuration);
        setAudioPromptFilepath(inAudioPromptFilepath);
        setSentenceText(inSentenceText);
        setAllowMultipleTouches(inAllowMultipleTouches);
    }
    
    //Alternate Constructor
    public TELLItemFindErrors(TELLSectionItem tellSectionItem) 
    {

        super(tellSectionItem);
        // instructionalAudio1 is read without a null check, so it is required here, unlike in the
        // picture and single-sentence items.
        setAudioPromptFilepath(tellSectionItem.getAudioResources().get("instructionalAudio1").getSystemResource().getExecutionFilePath());
        // This guards only against an empty text collection. When the collection is non-empty,
        // "text1" must exist and be a TELLTextResource; otherwise sentenceText stays null.
        if (tellSectionItem.getTextResources().size() > 0)
        {
            setSentenceText(((TELLTextResource) tellSectionItem.getTextResources().get("text1")).getContent());
        }
        // Items built from a section item start with multiple touches disabled; only the explicit
        // constructor or the setter can enable them.
        setAllowMultipleTouches(false);
        setItemId(tellSectionItem.getAnsitem());
    }
    
    public boolean getAllowMultipleTouches() {
		return allowMultipleTouches;
	}

	/**
	 * Returns the same field as getAllowMultipleTouches, so callers may use either accessor name.
	 */
	public boolean isAllowMultipleTouches() {
		return allowMultipleTouches;
	}

	public void setAllowMultipleTouches(boolean allowMultipleTouches) {
		this.allowMultipleTouches = allowMultipleTouches;
	}

	public String getAudioPromptFilepath() {
		return audioPromptFilepath;
	}

	public void setAudioPromptFilepath(String audioPromptFilepath) {
		this.audioPromptFilepath = audioPromptFilepath;
	}

	public String getSentenceText() {
		return sentenceText;
	}

	public void setSentenceText(String sentenceText) {
		this.sentenceText = sentenceText;
	}

	@Override
	public TestItemRepresentation getItemRepresentation() {
		return TestItemRepresentation.FIND_ERRORS;
	}

	private static final long serialVersionUID = 2950960554238331991L;
  }
