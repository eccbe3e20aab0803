/*
 * Holds a read-words item made of a word set string and an optional audio prompt path. The value
 * constructor stores both through the setters. The TELLSectionItem constructor fills each field
 * only when the retrieved item has at least one resource of that kind, reading instructionalAudio1
 * and text1, so a missing kind leaves its field null. The item id is then taken from the retrieved
 * ansitem. getItemRepresentation reports READ_WORDS.
 */
package com.melvivik.tell.test.items;

import com.melvivik.tell.test.representation.TELLSectionItem;
import com.melvivik.tell.test.representation.TELLTextResource;

public class TELLItemReadWords extends TELLItem
{
    private static final long serialVersionUID = -992804539658233496L;
    
    private String wordSet;
    private String audioPromptFilepath;

    //Constructor
    public TELLItemReadWords(Number itemId, String itemName, Number maxDuration, Number initialTimeout, Number endTimeout, String audioPromptFilepath, String wordSet)
    {
        super(itemId, itemName, maxDuration, initialTimeout, endTimeout);
        
        this.setAudioPromptFilepath(audioPromptFilepath);
        this.setWordSet(wordSet);
    }
    
    public TELLItemReadWords(TELLSectionItem retrievedItem)
    {
    	super(retrievedItem);
    	
    	//Set the audio prompt Filepath.
    	if (retrievedItem.getAudioResources().size() > 0)
    		this.setAudioPromptFilepath(retrievedItem.getAudioResources().get("instructionalAudio1").getSystemResource().getExecutionFilePath());
    	
    	//Set text content.
    	if (retrievedItem.getTextResources().size() > 0)
    		this.setWordSet(((TELLTextResource) retrievedItem.getTextResources().get("text1")).getContent());
    	
    	// A size above zero only shows that some resource exists; the code still expects it under
    	// that exact key and chains calls on it with no null check.
    	this.setItemId(retrievedItem.getAnsitem());
    }

    //Defines the words to be presented to the user.
    public String getWordSet()
    {
        return this.wordSet;
    }
    
    public void setWordSet(String wordSet)
    {
        this.wordSet = wordSet;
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
    
    @Override
    public TestItemRepresentation getItemRepresentation()
    {
        return TestItemRepresentation.READ_WORDS;
    }
}
