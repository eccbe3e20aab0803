package com.melvivik.tell.test.items;

import com.melvivik.tell.test.representation.TELLSectionItem;

/**
 * Items Type: Move Text
 * 
 */
public class TELLItemMoveText extends TELLItem {

	private static final long	serialVersionUID		= -3270970209208127682L;

	private String				sentenceText			= null;
	private String				audioPromptFilepath		= null;
	private String				instructionsText		= null;
	private String				correctAnswer			= null;

	//Constructor that takes the item's field values directly
	public TELLItemMoveText(final Number id, final String name, final Number duration, final Number sortOrder,
			final Number score, final String sentenceText, final String audioPromptFilepath,
			final String instructionsText, final String correctAnswer) {
		super(id, name, duration, sortOrder, score);
		setAudioPromptFilepath(audioPromptFilepath);
		setInstructionsText(instructionsText);
		setCorrectAnswer(correctAnswer);
		setSentenceText(sentenceText);

	}
	
	//Constructor that handles the TELLSectionItem class 
	public TELLItemMoveText(final TELLSectionItem item) {

		// Built from a section item, only the audio prompt, sentence text and item id are filled.
		// instructionsText and correctAnswer stay null on this path.
		super(item);
		// Requires an audio resource keyed "instructionalAudio1" with a system resource. The
		// chained calls have no null checks, so a missing key throws.
		setAudioPromptFilepath(item.getAudioResources().get("instructionalAudio1").getSystemResource().getExecutionFilePath());
		// The sentence is read only when there is at least one text resource, and that text must
		// then be keyed "text1". Otherwise sentenceText stays null.
		if (item.getTextResources().size() > 0) {
			setSentenceText(item.getTextResources().get("text1").getContent());
		}
		setItemId(item.getAnsitem());

	}

	//Get and set fields for Sentence Text
	public String getSentenceText() {

		return sentenceText;
	}

	public void setSentenceText(final String sentenceText) {

		this.sentenceText = sentenceText;
	}


	//Get and set fields for Audio Prompt Filepath
	public String getAudioPromptFilepath() {
	
		return audioPromptFilepath;
	}


	public void setAudioPromptFilepath(final String audioPromptFilepath) {
	
		this.audioPromptFilepath = audioPromptFilepath;
	}


	//Get and set fields for Instructions Text
	public String getInstructionsText() {
	
		return instructionsText;
	}


	public void setInstructionsText(final String instructionsText) {
	
		this.instructionsText = instructionsText;
	}


	//Get and set fields for Correct Answer
	public String getCorrectAnswer() {
	
		return correctAnswer;
	}


	public void setCorrectAnswer(final String correctAnswer) {
	
		this.correctAnswer = correctAnswer;
	}



	@Override
	public TestItemRepresentation getItemRepresentation() {

		return TestItemRepresentation.MOVE_TEXT;
	}
}
