package com.melvivik.tell.test.items;

import com.melvivik.tell.test.representation.TELLSectionItem;

/**
 * Items Type: Read The Sentence
 * 
 */
public class TELLItemReadTheSentence extends TELLItem {

	private static final long	serialVersionUID			= -8501934580274600618L;

	private String				readSentenceText			= null;
	private String				audioPromptFilepath			= null;

	//Constructor that takes the item's field values directly
	public TELLItemReadTheSentence(final Number id, final String name, final Number duration, final Number sortOrder,
			final Number score, final String audioPromptFilepath, final String readSentenceText) {

		super(id, name, duration, sortOrder, score);
		setAudioPromptFilepath(audioPromptFilepath);
		setReadSentenceText(readSentenceText);

	}

	//Constructor that handles TELLSectionItem class 
	public TELLItemReadTheSentence(final TELLSectionItem item) {
		
		super(item);
		// Requires an "instructionalAudio1" audio resource with a system resource.
		setAudioPromptFilepath(item.getAudioResources().get("instructionalAudio1").getSystemResource().getExecutionFilePath());
		// Unlike the size-guarded text reads in the other item types, "text1" is read
		// unconditionally here. The item must carry that text resource, or construction throws.
		setReadSentenceText(item.getTextResources().get("text1").getContent());
		setItemId(item.getAnsitem());

	}

	//Get and set functions for Read The Sentence Text 
	public String getReadSentenceText() {

		return readSentenceText;
	}


	public void setReadSentenceText(final String readSentenceText) {

		this.readSentenceText = readSentenceText;
	}


	//Get and set functions for Audio Prompt Filepath
	public String getAudioPromptFilepath() {

		return audioPromptFilepath;
	}


	public void setAudioPromptFilepath(final String audioPromptFilepath) {

		this.audioPromptFilepath = audioPromptFilepath;
	}


	@Override
	public TestItemRepresentation getItemRepresentation() {

		return TestItemRepresentation.READ_THE_SENTENCE;
	}
}
