/*
 * Holds a word recognition item: a word set string, an audio prompt path, and whether several
 * words may be selected. The value constructor stores its arguments directly. The TELLSectionItem
 * constructor reads audio1 and text1 with no size checks, so both must exist. It then sets
 * multiple touches to false and takes the item id from the retrieved ansitem.
 * getItemRepresentation reports WORD_RECOGNITION.
 */
package com.melvivik.tell.test.items;

import com.melvivik.tell.test.representation.TELLSectionItem;
import com.melvivik.tell.test.representation.TELLTextResource;

public class TELLItemWordRecognition extends TELLItem
{
    private String wordSet;
    private String audioPromptFilepath;
    /**
     * Kept as a primitive but exposed as a Boolean through the getter and setter.
     */
    private boolean allowMultipleTouches;

    //Constructor
    public TELLItemWordRecognition(Number itemId, String itemName, Number maxDuration, Number initialTimeout, Number endTimeout, String wordSet, String audioPromptFilepath, boolean allowMultipleTouches)
    {
        super(itemId, itemName, maxDuration, initialTimeout, endTimeout);
        
        this.wordSet = wordSet;
        this.audioPromptFilepath = audioPromptFilepath;
        this.allowMultipleTouches = allowMultipleTouches;
    }

    //Constructor
    public TELLItemWordRecognition(TELLSectionItem retrievedItem)
    {
        super(retrievedItem);
        
        //Get and set the audio prompt Filepath.
        this.audioPromptFilepath = retrievedItem.getAudioResources().get("audio1").getSystemResource().getExecutionFilePath();
        
        //Build and set the wordset.
        this.wordSet = ((TELLTextResource) retrievedItem.getTextResources().get("text1")).getContent();
        
        // Items built from a retrieved item allow only a single selection.
        this.allowMultipleTouches = false;
        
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
    
    //Defines if user can select more than one word from this wordset.
    public Boolean getAllowMultipleTouches()
    {
        // Boxes the primitive field, so the result is never null.
        return this.allowMultipleTouches;
    }
    
    public void setAllowMultipleTouches(Boolean allowMultipleTouches)
    {
        // Unboxes its argument, so passing null throws NullPointerException.
        this.allowMultipleTouches = allowMultipleTouches;
    }
    
    @Override
    public TestItemRepresentation getItemRepresentation()
    {
        return TestItemRepresentation.WORD_RECOGNITION;
    }
}
