package com.melvivik.tell.test.items;

import com.melvivik.tell.test.representation.TELLSectionItem;
import com.evsara.mdt.logger.Logger;

import java.util.ArrayList;

/**
 * Items Type: Read Aloud
 * 
 */
public class TELLItemReadAloud extends TELLItem {

	private static final long	serialVersionUID		= 2974512283353593961L;
        
	private String audioPrompt1Filepath	= null;
	private String	audioPrompt2Filepath	= null;
	private String	passageText 		= null;
	private Number compQTimeout		= null;

	//Create an ArrayList to store the ANSItem IDs
	private ArrayList<Number> ansitemIDs;

	//Constructor that takes the item's field values directly
	public TELLItemReadAloud(final Number id, final String name, final Number duration, final Number sortOrder,
							final Number score, final Number compQTimeout, final String audioPrompt1Filepath, final String audioPrompt2Filepath,
							final String passageText) {

		// ansitemIDs stays null on this path. Only the section-item constructor creates the list.
		super(id, name, duration, sortOrder, score);
		setAudioPrompt1Filepath(audioPrompt1Filepath);
		setAudioPrompt2Filepath(audioPrompt2Filepath);
		setPassageText(passageText);
		setCompQTimeout(compQTimeout);

	}

	//Constructor that handles TELLSectionItem class 
	public TELLItemReadAloud(final TELLSectionItem item) {
		
		super(item);
		
		TELLSectionItem firstSubItem;
		TELLSectionItem secondSubItem;

		// Needs at least two sub-items. The first supplies the passage and the max duration, and
		// the second supplies the follow-up audio and the comp-question timeout.
		firstSubItem = item.getSubItems().get(0);
		secondSubItem = item.getSubItems().get(1);
		
		// intValue() drops any fraction, then integer division truncates. A max time of 455 gives
		// 45, and the timeout below is derived the same way.
		setMaxDuration(firstSubItem.getMaxTime().intValue()/10);
		setAudioPrompt1Filepath(item.getAudioResources().get("instructionalAudio1").getSystemResource().getExecutionFilePath());
		// The second prompt comes from the second sub-item's "audio1", not from the parent item.
		setAudioPrompt2Filepath(secondSubItem.getAudioResources().get("audio1").getSystemResource().getExecutionFilePath());
		if(firstSubItem.getTextResources().size() > 0) {
			setPassageText(firstSubItem.getTextResources().get("text1").getContent());
		}
		setCompQTimeout(secondSubItem.getMaxTime().intValue()/10);
		setItemId(item.getAnsitem());

		// Holds every sub-item's ansitem in sub-item order, including any beyond the first two.
		this.ansitemIDs = new ArrayList<Number>();

		for (int i = 0; i < item.getSubItems().size(); i++) {
			Logger.log(2, "Ansitem ID %d: %@", i, item.getSubItems().get(i).getAnsitem());
			this.ansitemIDs.add(item.getSubItems().get(i).getAnsitem());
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

		// Returns the stored list itself, so changes made by a caller affect this item.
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


	@Override
	public TestItemRepresentation getItemRepresentation() {

		return TestItemRepresentation.READ_ALOUD;
	}
}
