/*
 * Carries the resources for a complete-the-sentence item built around three word sets: three
 * instructional audio paths, a video path, an image path, the sentence text and three word-set
 * strings. The long constructor stores caller-supplied values as they are. The TELLSectionItem
 * constructor reads its resources by fixed keys with no presence checks, so the section item must
 * supply every key it asks for. getItemRepresentation returns COMPLETE_SENTENCE_3WORD, the value
 * callers use to tell this kind of item apart.
 */
package com.melvivik.tell.test.items;

import com.melvivik.tell.test.representation.TELLSectionItem;
import com.melvivik.tell.test.representation.TELLTextResource;

/**
* TELLItemCompleteSentence3Word is a subclass of TELLItem representing the 
* complete a sentence using a 3-word item.
*/

public class TELLItemCompleteSentence3Word  extends TELLItem {
	

	    /**
	     * All nine values are plain strings with no validation. The setters accept null, and each
	     * getter returns whatever was last stored.
	     */
	    private String audioInstructions1Filepath, audioInstructions2Filepath, audioInstructions3Filepath, videoFilepath, imageFilepath, sentenceText, wordSet1, wordSet2, wordSet3;
	    /**
	     * Initializes a TELLItemCompleteSentence3Word object
	     * @param inItemId Unique id
	     * @param inHomeDirectory Location of resources
	     * @param inMinTime Number
	     * @param inMaxTime Number
	     * @param inPenaltyTime Number
	     * @param InAudioInstructions1Filepath String
	     * @param InAudioInstructions2Filepath String
	     * @param InAudioInstructions3Filepath String
	     * @param inVideoFilepath String
	     * @param inImageFilepath String
	     * @param InSentenceText String
	     * @param inWordSet1 String
	     * @param inWordSet2 String
	     * @param inWordSet3 String
	     */

	    public TELLItemCompleteSentence3Word(Number inItemId, String inHomeDirectory, Number inMinTime, Number inMaxTime, Number inPenaltyTime,
	            String InAudioInstructions1Filepath, String InAudioInstructions2Filepath, String InAudioInstructions3Filepath, String inVideoFilepath, 
	            String inImageFilepath, String InSentenceText,
	            String inWordSet1, String inWordSet2, String inWordSet3) 
	    {
	        super(inItemId, inHomeDirectory, inMinTime, inMaxTime, inPenaltyTime);
	        setAudioInstructions1Filepath(InAudioInstructions1Filepath);
	        setAudioInstructions2Filepath(InAudioInstructions2Filepath);
	        setAudioInstructions3Filepath(InAudioInstructions3Filepath);
	        setVideoFilepath(inVideoFilepath);
	        setImageFilepath(inImageFilepath);
	        setSentenceText(InSentenceText);
	        setWordSet1(inWordSet1);
	        setWordSet2(inWordSet2);
	        setWordSet3(inWordSet3);
	    }
	    
	    //Alternate Constructor
	    public TELLItemCompleteSentence3Word(TELLSectionItem tellSectionItem) 
	    {
	        super(tellSectionItem);
	        // Keys instructionalAudio1 to instructionalAudio3 map in order to the first, second
	        // and third instruction paths. Each lookup is chained straight into getSystemResource
	        // with no null check, so every one of these keys must be present.
	        setAudioInstructions1Filepath(tellSectionItem.getAudioResources().get("instructionalAudio1").getSystemResource().getExecutionFilePath());
	        setAudioInstructions2Filepath(tellSectionItem.getAudioResources().get("instructionalAudio2").getSystemResource().getExecutionFilePath());
	        setAudioInstructions3Filepath(tellSectionItem.getAudioResources().get("instructionalAudio3").getSystemResource().getExecutionFilePath());
	        // The video path comes from the "video1" entry of the separate video resource
	        // collection, again with no presence check.
	        setVideoFilepath(tellSectionItem.getVideoResources().get("video1").getSystemResource().getExecutionFilePath());
	        // Text entries text1 to text4 are split in order: text1 is the sentence and text2,
	        // text3 and text4 become word sets 1, 2 and 3. Each entry must exist and be a
	        // TELLTextResource for its cast to succeed.
	        setSentenceText(((TELLTextResource) tellSectionItem.getTextResources().get("text1")).getContent());
	        setWordSet1(((TELLTextResource) tellSectionItem.getTextResources().get("text2")).getContent());
	        setWordSet2(((TELLTextResource) tellSectionItem.getTextResources().get("text3")).getContent());
	        setWordSet3(((TELLTextResource) tellSectionItem.getTextResources().get("text4")).getContent());
	        // The id is set from the section item's ansitem value once all resources have been
	        // read and the superclass constructor has run.
	        setItemId(tellSectionItem.getAnsitem());
	}

	    
	 

		public String getAudioInstructions1Filepath() {
			return audioInstructions1Filepath;
		}


		public void setAudioInstructions1Filepath(
				String audioInstructions1Filepath) {
			this.audioInstructions1Filepath = audioInstructions1Filepath;
		}


		public String getAudioInstructions2Filepath() {
			return audioInstructions2Filepath;
		}


		public void setAudioInstructions2Filepath(
				String audioInstructions2Filepath) {
			this.audioInstructions2Filepath = audioInstructions2Filepath;
		}


		public String getAudioInstructions3Filepath() {
			return audioInstructions3Filepath;
		}


		public void setAudioInstructions3Filepath(
				String audioInstructions3Filepath) {
			this.audioInstructions3Filepath = audioInstructions3Filepath;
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


		public String getSentenceText() {
			return sentenceText;
		}


		public void setSentenceText(String sentenceText) {
			this.sentenceText = sentenceText;
		}


		public String getWordSet1() {
			return wordSet1;
		}


		public void setWordSet1(String wordSet1) {
			this.wordSet1 = wordSet1;
		}


		public String getWordSet2() {
			return wordSet2;
		}


		public void setWordSet2(String wordSet2) {
			this.wordSet2 = wordSet2;
		}


		public String getWordSet3() {
			return wordSet3;
		}


		public void setWordSet3(String wordSet3) {
			this.wordSet3 = wordSet3;
		}


	/**
	 * This is a fixed tag for the item kind and does not depend on which resources were stored.
	 */
	@Override
	public TestItemRepresentation getItemRepresentation() {
		return TestItemRepresentation.COMPLETE_SENTENCE_3WORD;
	}

}
