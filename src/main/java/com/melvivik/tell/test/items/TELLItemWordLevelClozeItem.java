/*
 * Holds a word-level cloze item made of one audio prompt path and one image path, both fixed after
 * construction because only getters exist. The value constructor stores the given paths directly.
 * The TELLSectionItem constructor reads audio1 and image1 from the retrieved item with no checks,
 * so both must be present, and takes the item id from its ansitem. getItemRepresentation reports
 * WORD_LEVEL_CLOZE.
 */
package com.melvivik.tell.test.items;

import com.melvivik.tell.test.representation.TELLSectionItem;

public class TELLItemWordLevelClozeItem extends TELLItem
{
    private String imageFilepath;
    private String audioPrompt1Filepath;

    //Constructor
    public TELLItemWordLevelClozeItem(Number itemID, String itemDescription, Number maxDuration, Number initialTimeout, Number endTimeout, String audioPrompt1Filepath, String imageName)
    {
        super(itemID, itemDescription, maxDuration, initialTimeout, endTimeout);
        
        this.audioPrompt1Filepath = audioPrompt1Filepath;
        // The imageName argument is stored as the image file path.
        this.imageFilepath = imageName;
    }
    
    //Constructor
    public TELLItemWordLevelClozeItem(TELLSectionItem retrievedItem)
    {
        super(retrievedItem);
        
        //Get and set the audio prompt Filepath.
        this.audioPrompt1Filepath = retrievedItem.getAudioResources().get("audio1").getSystemResource().getExecutionFilePath();
        
        //Get and set the image prompt Filepath.
        this.imageFilepath = retrievedItem.getImageResources().get("image1").getSystemResource().getExecutionFilePath();
        
        this.setItemId(retrievedItem.getAnsitem());
    }
    
    public String getAudioPrompt1Filepath()
    {
        return this.audioPrompt1Filepath;
    }
    
    public String getImageFilepath()
    {
        return this.imageFilepath;
    }
    
    @Override
    public TestItemRepresentation getItemRepresentation()
    {
        return TestItemRepresentation.WORD_LEVEL_CLOZE;
    }
}
