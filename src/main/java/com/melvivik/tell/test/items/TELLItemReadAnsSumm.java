package com.melvivik.tell.test.items;

import com.melvivik.tell.test.representation.TELLSectionItem;
import com.evsara.mdt.logger.Logger;

import java.util.ArrayList;

/**
 * Items Type: Read Answer and Summarise
 * 
 */
public class TELLItemReadAnsSumm extends TELLItem {

	private static final long	serialVersionUID		= 2649100862719282738L;
        
	private String audioPrompt1Filepath	= null;
	private String	audioPrompt2Filepath	= null;
	private String passageText			= null;
	private String	questionText			= null;
	private Number compQTimeout			= null;
	
	//Create an ArrayList to store the Ansitem ID
	private ArrayList<Number> ansitemIDs;

	//Constructor that takes the item's field values directly
	public TELLItemReadAnsSumm(final Number id, final String name, final Number duration, final Number sortOrder, final Number score, final Number compQTimeout, final String audioPrompt1Filepath, final String audioPrompt2Filepath, final String passageText, final String questionText) {

		// ansitemIDs stays null on this path. Only the section-item constructor builds it.
		super(id, name, duration, sortOrder, score);
		setAudioPrompt1Filepath(audioPrompt1Filepath);
		setAudioPrompt2Filepath(audioPrompt2Filepath);
		setPassageText(passageText);
		setQuestionText(questionText);
		setCompQTimeout(compQTimeout);

	}

	//Constructor that handles TELLSectionItem class 
	public TELLItemReadAnsSumm(final TELLSectionItem item) {

		// Needs at least two sub-items, and they must be TELLSectionItem or the casts throw. Index
		// 0 holds the passage and index 1 holds the question.
		super(item);
		setAudioPrompt1Filepath(item.getAudioResources().get("instructionalAudio1").getSystemResource().getExecutionFilePath());
		// The second prompt is the question sub-item's "audio1". The parent only supplies the
		// first prompt.
		setAudioPrompt2Filepath(item.getSubItems().get(1).getAudioResources().get("audio1").getSystemResource().getExecutionFilePath());
		
		//Gets the sub Items and assign them to passage text 
		if ((item.getSubItems().get(0).getTextResources()).size() > 0) {
			// Read only when the passage sub-item has text. A non-empty map must then contain
			// "text1", or the lookup throws.
			setPassageText(item.getSubItems().get(0).getTextResources().get("text1").getContent());
		}

		//Gets the sub Items and assign them to question text
		if ((item.getSubItems().get(1).getTextResources()).size() > 0) {
			// The same rule applies to the question text. Either text may stay null.
			setQuestionText(item.getSubItems().get(1).getTextResources().get("text1").getContent());
		}

		// Max duration comes from the passage sub-item and the timeout from the question sub-item.
		// Both are max time over 10 with integer division, so 1205 gives 120.
		setMaxDuration((item.getSubItems().get(0).getMaxTime()).intValue() / 10);
		setCompQTimeout((item.getSubItems().get(1).getMaxTime()).intValue() / 10);
		setItemId(item.getAnsitem());
		
		// Collects every sub-item's ansitem in sub-item order.
		this.ansitemIDs = new ArrayList<Number>();

		for (int i = 0; i < item.getSubItems().size(); i++) {
			Logger.log(2, "Ansitem ID %d: %@", i, item.getSubItems().get(i).getAnsitem());
			ansitemIDs.add(item.getSubItems().get(i).getAnsitem());
		}
	}
	
	//Get and set functions for comp question timeout
	public Number getCompQTimeout() {

		return compQTimeout;
	}


	public void setCompQTimeout(final Number compQTimeout) {

		this.compQTimeout = compQTimeout;
	}
	
	
	//Get and set functions for ANSItem IDs
	public ArrayList<Number> getAnsitemIDs() {

		// Returns the stored list itself, not a copy.
		return ansitemIDs;
	}


	public void setAnsitemIDs(final ArrayList<Number> ansitemIDs) {

		this.ansitemIDs = ansitemIDs;
	}


	//Get and set functions for Passage Text
	public String getPassageText() {

		return passageText;
	}


	public void setPassageText(final String passageText) {

		this.passageText = passageText;
	}


	//Get and set functions for Audio Prompt 1 Filepath
	public String getAudioPrompt1Filepath() {

		return audioPrompt1Filepath;
	}


	public void setAudioPrompt1Filepath(final String audioPrompt1Filepath) {

		this.audioPrompt1Filepath = audioPrompt1Filepath;
	}


	//Get and set functions for Audio Prompt 2 Filepath
	public String getAudioPrompt2Filepath() {

		return audioPrompt2Filepath;
	}


	public void setAudioPrompt2Filepath(final String audioPrompt2Filepath) {

		this.audioPrompt2Filepath = audioPrompt2Filepath;
	}


	//Get and set functions for Question Text
	public String getQuestionText() {

		return questionText;
	}


	public void setQuestionText(final String questionText) {

		this.questionText = questionText;
	}


	@Override
	public TestItemRepresentation getItemRepresentation() {

		return TestItemRepresentation.READ_AND_SUMM;
	}
}
