/*
 * Holds an audio prompt path, a word-set string and a multiple-touch flag for the letter-sound
 * correspondence item. Values come either from explicit constructor arguments or from a
 * TELLSectionItem. In the second case the audio1 entry gives the prompt path and the optional
 * text1 entry gives the word set. getItemRepresentation returns LETTER_SOUND_CORRESPONDENCE.
 */
package com.melvivik.tell.test.items;

import com.melvivik.tell.test.representation.TELLSectionItem;
import com.melvivik.tell.test.representation.TELLTextResource;

/**
* TELLItemLetterSoundCorrespondence is a subclass of TELLItem representing the
* letter sound correspondence item type.
*/

@SuppressWarnings("unused")
public class TELLItemLetterSoundCorrespondence extends TELLItem {

private String audioPromptFilepath;
private String wordSet;
@SuppressWarnings("unused")
private boolean allowMultipleTouches;

 /**
  * Initializes a TELLItemLetterSoundCorrespondence object.
  * @param inItemId Unique id
  * @param inHomeDirectory Location of resources
  * @param inMinTime Number
  * @param inMaxTime Number
  * @param inPenaltyTime Number
  * @param inAudioPromptFilepath String
  * @param inWordSet String
  * @param inAllowMultipleTouches boolean
  */

  public TELLItemLetterSoundCorrespondence(Number inItemId, String inHomeDirectory, Number inMinTime, Number inMaxTime, Number inPenaltyTime, String inAudioPromptFilepath, String inWordSet, boolean inAllowMultipleTouches) {
    
      super(inItemId, inHomeDirectory, inMinTime, inMaxTime, inPenaltyTime);
      setAudioPromptFilepath(inAudioPromptFilepath);
      setWordSet(inWordSet);
      setAllowMultipleTouches(inAllowMultipleTouches);
  }

   //Alternate Constructor
    public TELLItemLetterSoundCorrespondence(TELLSectionItem tellSectionItem) 
    {
        
        super(tellSectionItem);
        // The prompt is read from "audio1" rather than from an instructional-audio key. There is
        // no null check, so that entry must exist.
        setAudioPromptFilepath(tellSectionItem.getAudioResources().get("audio1").getSystemResource().getExecutionFilePath());
    
        // The word set is optional: with an empty text collection wordSet stays null. When text
        // exists, the "text1" entry must be a TELLTextResource.
        if (tellSectionItem.getTextResources().size() > 0)
        {
            setWordSet(((TELLTextResource) tellSectionItem.getTextResources().get("text1")).getContent());
        }
        // A build from a section item always disables multiple touches, whereas the explicit
        // constructor passes the caller's choice through.
        setAllowMultipleTouches(false);
        setItemId(tellSectionItem.getAnsitem());
    }


/**
 * Only a get-style accessor exists for this flag, whereas TELLItemFindErrors offers both get and
 * is forms.
 */
public boolean getAllowMultipleTouches() {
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

	public String getWordSet() {
		return wordSet;
	}

	public void setWordSet(String wordSet) {
		this.wordSet = wordSet;
	}

	@Override
	public TestItemRepresentation getItemRepresentation() {
		return TestItemRepresentation.LETTER_SOUND_CORRESPONDENCE ;
	}


  /**
   * Version tag for Java serialization; changing it stops previously serialized instances of this
   * class from deserializing.
   */
  private static final long serialVersionUID = -3570513228526331412L;
}
