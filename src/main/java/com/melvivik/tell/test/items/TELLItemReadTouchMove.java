/*
 * Holds one read-touch-move test item: an instruction audio path, one prompt path per subItem,
 * counts of touch and move responses, an interactive image with a background and placed elements,
 * optional text, and one ansitem id per subItem. The two value constructors store the given values
 * through the setters, and the shorter one passes null item text. The constructor taking a
 * TELLSectionItem derives these fields from the retrieved item and walks its subItems twice: first
 * for prompts and counts, then for ansitem ids. Both lists therefore follow subItem order and
 * match by index. getItemRepresentation reports READ_TOUCH_MOVE so callers can tell this item type
 * apart.
 */
package com.melvivik.tell.test.items;

import com.melvivik.tell.test.customobjects.TELLInteractiveImage;
import com.melvivik.tell.test.customobjects.TELLInteractiveImageElement;
import com.melvivik.tell.test.representation.TELLImageResource;
import com.melvivik.tell.test.representation.TELLSectionItem;
import com.melvivik.tell.test.representation.TELLTextResource;
import com.evsara.mdt.logger.Logger;

import java.util.ArrayList;

public class TELLItemReadTouchMove extends TELLItem
{
    private static final long serialVersionUID = -1193173950963512938L;
    
    private String audioInstructionPrompt;
    /**
     * Touch and move counts are Numbers; from a retrieved item they are boxed int counts of
     * subItems whose type starts with "touch" or equals "move".
     */
    private Number touchResponses;
    private Number moveResponses;
    private TELLInteractiveImage interactiveImage;
    private String itemText;
    /**
     * Null for items built from a TELLSectionItem.
     */
    private ArrayList<String> snapSpots;
    private boolean allowMultipleTouches;
    /**
     * Despite the name, holds the image1 file path of each subItem when built from a retrieved
     * item, one entry per subItem.
     */
    private ArrayList<String> textPrompts;
    /**
     * Only the retrieved constructor fills this; the value constructors leave it null unless
     * setAnsitemIDs is called.
     */
    private ArrayList<Number> ansitemIDs;

    //Constructor(s)
    public TELLItemReadTouchMove(Number itemId, String itemName, Number maxDuration, Number initialTimeout, Number endTimeout, String audioInstructionPrompt, Number touchResponses, Number moveResponses, ArrayList<String> textPrompts, TELLInteractiveImage interactiveImage, boolean allowMultipleTouches, ArrayList<String> snapSpots, String itemText)
    {
        super(itemId, itemName, maxDuration, initialTimeout, endTimeout);
        
        this.setTextPrompts(textPrompts);
        this.setInteractiveImage(interactiveImage);
        this.setAllowMultipleTouches(allowMultipleTouches);
        this.setSnapSpots(snapSpots);
        this.setItemText(itemText);
        this.setTouchResponses(touchResponses);
        this.setMoveResponses(moveResponses);
        this.setAudioInstructionPrompt(audioInstructionPrompt);
    }
    
    //Constructor(s)
    public TELLItemReadTouchMove(Number itemId, String itemName, Number maxDuration, Number initialTimeout, Number endTimeout, String audioInstructionPrompt, Number touchResponses, Number moveResponses, ArrayList<String> textPrompts, TELLInteractiveImage interactiveImage, boolean allowMultipleTouches, ArrayList<String> snapSpots)
    {
    	// Delegates to the full constructor with null item text.
    	this(itemId, itemName, maxDuration, initialTimeout, endTimeout, audioInstructionPrompt, touchResponses, moveResponses, textPrompts, interactiveImage, allowMultipleTouches, snapSpots, null);
    }
    
    //Constructor
    public TELLItemReadTouchMove(TELLSectionItem retrievedItem)
    {
        super(retrievedItem);
        
        //The timeouts are derived from the first subItem's max time.
        Integer maxTime = retrievedItem.getSubItems().get(0).getMaxTime().intValue() / 10;
        // Integer division truncates, so a first-subItem max time of 455 gives 45 for all three
        // timeouts. get(0) runs before any size check, so at least one subItem is required.
        this.setMaxDuration(maxTime);
        this.setInitialTimeout(maxTime);
        this.setEndTimeout(maxTime);
        
        //Get the TestItem's audio prompt. 
        this.setAudioInstructionPrompt(retrievedItem.getAudioResources().get("instructionalAudio1").getSystemResource().getExecutionFilePath());
        
        //Collect the subItems' image prompts and count the responses. 
        ArrayList<String> images = new ArrayList<String>();
        int touchResponses = 0;
        int moveResponses = 0;
        
        // Every subItem adds its image1 path, even one whose type is unknown, so textPrompts has
        // one entry per subItem while the two counters may sum to less. For example, types touch,
        // touchDrag, move and drag give touch 2 and move 1, and drag is logged at level 5.
        for (int xIndex = 0; xIndex < retrievedItem.getSubItems().size(); xIndex++)
        {
        	TELLSectionItem item = retrievedItem.getSubItems().get(xIndex);
        	
        	// Each subItem needs an image1 entry with a system resource, because the calls are
        	// chained with no null check.
        	images.add(item.getImageResources().get("image1").getSystemResource().getExecutionFilePath());
        	
        	// startsWith accepts any type beginning with touch, while move must match exactly.
        	if (item.getType().startsWith("touch"))
    			touchResponses ++;
    		else if (item.getType().equals("move"))
    			moveResponses ++;
    		else
    			Logger.log(5, "Found unknown subItem Type: {}", item.getType());
        }
        
        this.setTextPrompts(images);
        this.setTouchResponses(touchResponses);
        this.setMoveResponses(moveResponses);
        
        //Build the InteractiveImage.
        TELLInteractiveImage generatedImage = new TELLInteractiveImage();
        // The parent's image1 is taken as the background, which is why element keys start at 2
        // below.
        generatedImage.setBgndImageFilepath(retrievedItem.getImageResources().get("image1").getSystemResource().getExecutionFilePath());
        
        ArrayList<TELLInteractiveImageElement> elements = new ArrayList<TELLInteractiveImageElement>();
        
        // Keys are looked up as image2 through imageN, where N is the resource count, so they must
        // be numbered without gaps. With 4 resources, image2, image3 and image4 become elements;
        // with only image1 there are none.
        for (int xIndex = 2; xIndex <= retrievedItem.getImageResources().size(); xIndex++)
        {
        	TELLImageResource retrievedImage = (TELLImageResource) retrievedItem.getImageResources().get(String.format("image%d", xIndex));
			
			TELLInteractiveImageElement element = new TELLInteractiveImageElement();
    		// Position and size come from the resource frame's left, top, width and height.
    		element.setRefPoint(new TELLInteractiveImageElement.SerializablePoint(retrievedImage.getFrame().left, retrievedImage.getFrame().top));
    		element.setSize(new TELLInteractiveImageElement.SerializableSize(retrievedImage.getFrame().width(), retrievedImage.getFrame().height()));
    		element.setImageFilepath(retrievedImage.getSystemResource().getExecutionFilePath());
    		
    		// The highlighted path is set only when an active system resource exists.
    		if (retrievedImage.getActive_systemResource() != null)
    			element.setHighlightedImageFilepath(retrievedImage.getActive_systemResource().getExecutionFilePath());
    		
			//Rids not starting with "1" get a leading "1" and lose their fifth character.
    		if (retrievedImage.getRid().substring(0, 1).equals("1"))
    			element.setName(retrievedImage.getRid());
    		else
    			element.setName("1" + retrievedImage.getRid().substring(0, 4) + retrievedImage.getRid().substring(5));
    		
    		
    		// For the naming above, a rid abcdXefg becomes 1abcdefg. A rid not starting with 1
    		// needs at least five characters, or substring throws. Each element is then marked as
    		// not transparent when inactive.
    		element.setIsTransparentNonActive(false);
        	
        	elements.add(element);
        }
        
        generatedImage.setInteractiveElements(elements);
        this.setInteractiveImage(generatedImage);
        
        //Set the text.
        if (retrievedItem.getTextResources().size() > 0)
        	this.setItemText(((TELLTextResource) retrievedItem.getTextResources().get("text1")).getContent());
        
        // Retrieved items never allow multiple touches and carry no snap spots; item text stays
        // null when the item has no text resources.
        this.setAllowMultipleTouches(false);
        this.setSnapSpots(null);
        
        // The item id comes from the parent item's ansitem, while ansitemIDs below hold one id per
        // subItem, so index i matches textPrompts index i.
        this.setItemId(retrievedItem.getAnsitem());
        
        //Get the individual ansitem ids from each subItem to record in response.
        this.ansitemIDs = new ArrayList<Number>();
        
        for (int xIndex = 0; xIndex < retrievedItem.getSubItems().size(); xIndex++)
        {
        	// Each id is logged at level 2 before it is added.
        	Logger.log(2, "Ansitem ID {}: {}", xIndex, retrievedItem.getSubItems().get(xIndex).getAnsitem());
        	this.ansitemIDs.add(retrievedItem.getSubItems().get(xIndex).getAnsitem());
        }
    }
    
    //Defines the number of touch responses.
    public Number getTouchResponses()
    {
        return this.touchResponses;
    }

    public void setTouchResponses(Number touchResponses)
    {
        this.touchResponses = touchResponses;
    }
    
    //Define the ansitem ids for audio response recording.
    public ArrayList<Number> getAnsitemIDs()
    {
        // Returns the stored list itself, so changes made by the caller show up in this item.
        return this.ansitemIDs;
    }

    public void setAnsitemIDs(ArrayList<Number> ansitemIDs)
    {
        // Stores the given reference without copying it.
        this.ansitemIDs = ansitemIDs;
    }
    
    //Defines the image prompt file paths, one per subItem.
    public ArrayList<String> getTextPrompts()
    {
        // Returns the live list, or null if no prompts were given.
        return this.textPrompts;
    }
    
    public void setTextPrompts(ArrayList<String> textPrompts)
    {
        this.textPrompts = textPrompts;
    }
    
    //Optional text content of this TestItem.
    public String getItemText()
    {
        return this.itemText;
    }
    
    public void setItemText(String itemText)
    {
        this.itemText = itemText;
    }
    
    //Defines snap spots as strings.
    public ArrayList<String> getSnapSpots()
    {
        return this.snapSpots;
    }
    
    public void setSnapSpots(ArrayList<String> snapSpots)
    {
        this.snapSpots = snapSpots;
    }
    
    //Allow multiple touches within this TestItem.
    public boolean getAllowMultipleTouches()
    {
        return this.allowMultipleTouches;
    }
    
    public void setAllowMultipleTouches(boolean allowMultipleTouches)
    {
        this.allowMultipleTouches = allowMultipleTouches;
    }
    
    //Defines the number of move responses.
    public Number getMoveResponses()
    {
       return this.moveResponses;
    }
    
    public void setMoveResponses(Number moveResponses)
    {
        this.moveResponses = moveResponses;
    }
    
    //The interactive image with its background and elements.
    public TELLInteractiveImage getInteractiveImage()
    {
        return this.interactiveImage;
    }
    
    public void setInteractiveImage(TELLInteractiveImage interactiveImage)
    {
        this.interactiveImage = interactiveImage;
    }  
    
    //The general instructions for the TestItem.
    public String getAudioInstructionPrompt()
    {
        return this.audioInstructionPrompt;
    }
    
    public void setAudioInstructionPrompt(String audioInstructionalPrompt)
    {
        this.audioInstructionPrompt = audioInstructionalPrompt;
    }
    
    @Override
    public TestItemRepresentation getItemRepresentation()
    {
        // Constant tag that callers can switch on to choose how to present this item.
        return TestItemRepresentation.READ_TOUCH_MOVE;
    }
}
