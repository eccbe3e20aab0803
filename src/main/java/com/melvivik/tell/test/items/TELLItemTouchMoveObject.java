/*
 * Holds one touch-move-object test item: counts of touch and move responses, one audio prompt path
 * per subItem, an interactive image with a background and placed elements, optional text, and one
 * ansitem id per subItem. The value constructors store the given values through the setters, and
 * the shorter one passes null item text. The TELLSectionItem constructor derives the fields from
 * the retrieved item and walks its subItems twice, first for audio paths and counts, then for
 * ansitem ids, so both lists match by subItem index. From a retrieved item, textPrompts stays
 * null, because only audioPromptFilepaths is filled. getItemRepresentation reports
 * TOUCH_MOVE_OBJECT.
 */
package com.melvivik.tell.test.items;

import com.melvivik.tell.test.customobjects.TELLInteractiveImage;
import com.melvivik.tell.test.customobjects.TELLInteractiveImageElement;
import com.melvivik.tell.test.representation.TELLImageResource;
import com.melvivik.tell.test.representation.TELLSectionItem;
import com.melvivik.tell.test.representation.TELLTextResource;
import com.evsara.mdt.logger.Logger;

import java.util.ArrayList;

public class TELLItemTouchMoveObject extends TELLItem
{
    private static final long serialVersionUID = 2908988061535719021L;

    /**
     * Both counts are boxed int values when built from a retrieved item.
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
     * One path per subItem, taken from each subItem's audio1 resource when built from a retrieved
     * item.
     */
    private ArrayList<String> audioPromptFilepaths;
    /**
     * Filled only by the value constructors or the setter.
     */
    private ArrayList<String> textPrompts;
    /**
     * Only the retrieved constructor fills this list; otherwise it stays null until setAnsitemIDs
     * is called.
     */
    private ArrayList<Number> ansitemIDs;

    //Constructor
    public TELLItemTouchMoveObject(Number itemId, String itemName, Number maxDuration, Number initialTimeout, Number endTimeout, Number touchResponses, Number moveResponses, ArrayList<String> audioPromptFilepaths, ArrayList<String> textPrompts, TELLInteractiveImage interactiveImage, boolean allowMultipleTouches, ArrayList<String> snapSpots, String itemText)
    {
        super(itemId, itemName, maxDuration, initialTimeout, endTimeout);
        
        this.setAudioPromptFilepaths(audioPromptFilepaths);
        this.setTextPrompts(textPrompts);
        this.setInteractiveImage(interactiveImage);
        this.setAllowMultipleTouches(allowMultipleTouches);
        this.setSnapSpots(snapSpots);
        this.setItemText(itemText);
        this.setTouchResponses(touchResponses);
        this.setMoveResponses(moveResponses);
    }
    
    //Constructor
    public TELLItemTouchMoveObject(Number itemId, String itemName, Number maxDuration, Number initialTimeout, Number endTimeout, Number touchResponses, Number moveResponses, ArrayList<String> audioPromptFilepaths, ArrayList<String> textPrompts, TELLInteractiveImage interactiveImage, boolean allowMultipleTouches, ArrayList<String> snapSpots)
    {
    	// Delegates to the full constructor with null item text.
    	this(itemId, itemName, maxDuration, initialTimeout, endTimeout, touchResponses, moveResponses, audioPromptFilepaths, textPrompts, interactiveImage, allowMultipleTouches, snapSpots, null);
    }
    
    //Constructor
    public TELLItemTouchMoveObject(TELLSectionItem retrievedItem)
    {
        super(retrievedItem);
        
        //The timeouts are derived from the first subItem's max time.
        Integer maxTime = retrievedItem.getSubItems().get(0).getMaxTime().intValue() / 10;
        // With a max time of 300 on the first subItem, all three timeouts become 30, and a value
        // of 309 also gives 30 because integer division drops the remainder. get(0) needs at least
        // one subItem.
        this.setMaxDuration(maxTime);
        this.setInitialTimeout(maxTime);
        this.setEndTimeout(maxTime);
        
        //Get the TestItem's audio prompts. 
        ArrayList<String> audioFilepaths = new ArrayList<String>();
        int touchResponses = 0;
        int moveResponses = 0;
        
        // Every subItem adds an audio path whatever its type, so the list length equals the
        // subItem count even when some types are unknown and go uncounted.
        for (int xIndex = 0; xIndex < retrievedItem.getSubItems().size(); xIndex++)
        {
        	TELLSectionItem item = retrievedItem.getSubItems().get(xIndex);
        	
        	// Each subItem needs an audio1 entry with a system resource, because the calls are
        	// chained with no null check.
        	audioFilepaths.add(item.getAudioResources().get("audio1").getSystemResource().getExecutionFilePath());
        	
        	// touchObject counts as touch through startsWith, while only the exact string move
        	// counts as move.
        	if (item.getType().startsWith("touch"))
    			touchResponses ++;
    		else if (item.getType().equals("move"))
    			moveResponses ++;
    		else
    			Logger.log(5, "Found unknown subItem Type: %@", item.getType());
        }
        
        this.setAudioPromptFilepaths(audioFilepaths);
        this.setTouchResponses(touchResponses);
        this.setMoveResponses(moveResponses);
        
        //Build the InteractiveImage.
        TELLInteractiveImage generatedImage = new TELLInteractiveImage();
        // The parent's image1 becomes the background, so element lookups begin at image2.
        generatedImage.setBgndImageFilepath(retrievedItem.getImageResources().get("image1").getSystemResource().getExecutionFilePath());
        
        ArrayList<TELLInteractiveImageElement> elements = new ArrayList<TELLInteractiveImageElement>();
        
        // With 3 image resources, image2 and image3 become elements. The keys must run without
        // gaps, because each one is built from the loop index.
        for (int xIndex = 2; xIndex <= retrievedItem.getImageResources().size(); xIndex++)
        {
        	TELLImageResource retrievedImage = (TELLImageResource) retrievedItem.getImageResources().get(String.format("image%d", xIndex));
			
			TELLInteractiveImageElement element = new TELLInteractiveImageElement();
    		// Path, position and size all come from the same resource and its frame.
    		element.setImageFilepath(retrievedImage.getSystemResource().getExecutionFilePath());
    		element.setRefPoint(new TELLInteractiveImageElement.SerializablePoint(retrievedImage.getFrame().left, retrievedImage.getFrame().top));
    		element.setSize(new TELLInteractiveImageElement.SerializableSize(retrievedImage.getFrame().width(), retrievedImage.getFrame().height()));
    		
    		// A highlighted path is added only when the resource has an active system resource.
    		if (retrievedImage.getActive_systemResource() != null)
    			element.setHighlightedImageFilepath(retrievedImage.getActive_systemResource().getExecutionFilePath());
    		
    		//Rids not starting with "1" get a leading "1" and lose their fifth character.
    		if (retrievedImage.getRid().substring(0, 1).equals("1"))
    			element.setName(retrievedImage.getRid());
    		else
    			element.setName("1" + retrievedImage.getRid().substring(0, 4) + retrievedImage.getRid().substring(5));
    		
    		// For the naming above, a rid xyzw_9 becomes 1xyzw9. A rid not starting with 1 needs
    		// at least five characters, or substring throws. Every element is also marked as not
    		// transparent when inactive.
    		element.setIsTransparentNonActive(false);
    		
        	elements.add(element);
        }
        
        generatedImage.setInteractiveElements(elements);
        this.setInteractiveImage(generatedImage);
        
        //Set the text.
        if (retrievedItem.getTextResources().size() > 0)
        	this.setItemText(((TELLTextResource) retrievedItem.getTextResources().get("text1")).getContent());
        
        // Retrieved items never allow multiple touches and have no snap spots; item text stays
        // null without text resources.
        this.setAllowMultipleTouches(false);
        this.setSnapSpots(null);
        
        // The whole item takes the parent's ansitem as its id, while each subItem's ansitem is
        // kept separately below.
        this.setItemId(retrievedItem.getAnsitem());
        
        //Get the individual ansitem ids from each subItem to record in response.
        this.ansitemIDs = new ArrayList<Number>();
        
        for (int xIndex = 0; xIndex < retrievedItem.getSubItems().size(); xIndex++)
        {
        	Logger.log(2, "Ansitem ID %{}: %{}", xIndex, retrievedItem.getSubItems().get(xIndex).getAnsitem());
        	// Ids are added in subItem order, so index i matches audioPromptFilepaths index i.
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
        // Returns the stored list itself, not a copy.
        return this.ansitemIDs;
    }

    public void setAnsitemIDs(ArrayList<Number> ansitemIDs)
    {
        this.ansitemIDs = ansitemIDs;
    }
    
    //Defines the text prompts of this TestItem.
    public ArrayList<String> getTextPrompts()
    {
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
    
    //The audio prompt assets, one per subItem.
    public ArrayList<String> getAudioPromptFilepaths()
    {
        return this.audioPromptFilepaths;
    }
    
    public void setAudioPromptFilepaths(ArrayList<String> audioPromptFilepaths)
    {
        this.audioPromptFilepaths = audioPromptFilepaths;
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
    
    @Override
    public TestItemRepresentation getItemRepresentation()
    {
        // Constant tag that callers can switch on to choose how to present this item.
        return TestItemRepresentation.TOUCH_MOVE_OBJECT;
    }
}
