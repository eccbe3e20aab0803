/*
 * Records one change of word choice (when it happened, at which index, and from which word to
 * which) and renders it as an indented XML action element.
 */
package com.melvivik.tell.test.customobjects;

import com.evsara.mdt.test.responses.Response;

import java.util.Date;

public class TELLWordChoiceAction 
{
	private Date timeWordChanged;
	private int wordIndex;
	private String toWord;
	private String fromWord;
	
	public String toXML(int indentationLevel)
	{
		StringBuilder xml = new StringBuilder();
		// Builds a string of indentationLevel NUL characters and turns each one into a tab. For
		// example, level 2 gives two tabs and the child tags get three. A negative level throws
		// NegativeArraySizeException.
		String indentation = new String(new char[indentationLevel]).replace('\0', '\t');
		String indentationPlusOne = indentation + "\t";
		
		xml.append(String.format("%s<action>\n", indentation));
		xml.append(String.format("%s<time>%s</time>\n", indentationPlusOne, Response.formatDate(getTimeWordChanged())));
		xml.append(String.format("%s<wordIndex>%d</wordIndex>\n", indentationPlusOne, getWordIndex()));
		// Words are inserted as they are; a null word prints as the text "null" through
		// String.format.
		xml.append(String.format("%s<fromWord>%s</fromWord>\n", indentationPlusOne, getFromWord()));
		xml.append(String.format("%s<toWord>%s</toWord>\n", indentationPlusOne, getToWord()));
		xml.append(String.format("%s</action>\n", indentation));
		
		return xml.toString(); 	
	}

	/**
	 * Top-level form: the action tag starts at column zero and its children are indented by one
	 * tab.
	 */
	public String toXML()
	{
		return toXML(0); 	
	}

	public int getWordIndex() 
	{
		return wordIndex;
	}

	public void setWordIndex(int wordIndex)
	{
		this.wordIndex = wordIndex;
	}

	public String getToWord() 
	{
		return toWord;
	}

	public void setToWord(String toWord) 
	{
		this.toWord = toWord;
	}

	public Date getTimeWordChanged() 
	{
		return timeWordChanged;
	}

	public void setTimeWordChanged(Date timeWordChanged) 
	{
		this.timeWordChanged = timeWordChanged;
	}

	public String getFromWord() 
	{
		return fromWord;
	}

	public void setFromWord(String fromWord) 
	{
		this.fromWord = fromWord;
	}
}
