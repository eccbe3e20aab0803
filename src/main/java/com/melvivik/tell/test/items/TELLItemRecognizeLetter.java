/*
 * Holds a recognize-letter item made of one letter string and an optional audio prompt path. The
 * value constructor stores both through the setters. The TELLSectionItem constructor sets the
 * audio path only when audio resources exist, reading instructionalAudio1, and sets the letter
 * only when text resources exist, reading text1; otherwise each stays null. It then takes the item
 * id from the retrieved ansitem. getItemRepresentation reports RECOGNIZE_LETTER.
 */
package com.melvivik.tell.test.items;

import com.melvivik.tell.test.representation.TELLSectionItem;
import com.melvivik.tell.test.representation.TELLTextResource;

public class TELLItemRecognizeLetter extends TELLItem
{
    private static final long serialVersionUID = 320766295706690015L;
    
    private String letter;
    private String audioPromptFilepath;

    public TELLItemRecognizeLetter(Number itemId, String itemName, Number maxDuration, Number initialTimeout, Number endTimeout, String audioPromptFilepath, String letter)
    {
        super(itemId, itemName, maxDuration, initialTimeout, endTimeout);
        
        this.setAudioPromptFilepath(audioPromptFilepath);
        this.setLetter(letter);
    }
    
    public TELLItemRecognizeLetter(TELLSectionItem retrievedItem)
    {
    	super(retrievedItem);
    	
    	//Set the audio prompt Filepath.
    	if (retrievedItem.getAudioResources().size() > 0)
    		this.setAudioPromptFilepath(retrievedItem.getAudioResources().get("instructionalAudio1").getSystemResource().getExecutionFilePath());
    	
    	//Set text content.
    	if (retrievedItem.getTextResources().size() > 0)
    		this.setLetter(((TELLTextResource) retrievedItem.getTextResources().get("text1")).getContent());
    	
    	// The letter is stored as the whole text1 content, with no check that it is a single
    	// character.
    	this.setItemId(retrievedItem.getAnsitem());
    }
       
    
    //Defines an optional audio prompt asset.
    public String getAudioPromptFilepath()
    {
        return this.audioPromptFilepath;
    }
    
    public void setAudioPromptFilepath(String audioPromptFilepath)
    {
        this.audioPromptFilepath = audioPromptFilepath;
    }
    
    //Defines the letter to be presented to the user.
    public String getLetter()
    {
        return this.letter;
    }
    
    public void setLetter(String letter)
    {
        this.letter = letter;
    }
    
    @Override
    public TestItemRepresentation getItemRepresentation()
    {
        return TestItemRepresentation.RECOGNIZE_LETTER;
    }

}
