package com.melvivik.tell.test.items;

import com.melvivik.tell.test.representation.TELLImageResource;
import com.melvivik.tell.test.representation.TELLSectionItem;

/** 
 * Items Type: Pick The Picture
 * 
 */
public class TELLItemPickPicture extends TELLItem {

	private static final long	serialVersionUID				= 1974185881801335773L;
	
	/**
	 * Filled from the "audio1" key on the section-item path.
	 */
	private String				audioPrompt1Filepath			= null;
	
	//Variables for field for first image
	private String				image1Filepath					= null;
	/**
	 * Stays null unless the image has an active system resource. The same rule holds for the other
	 * two highlighted paths.
	 */
	private String				image1HighlightedFilepath		= null;
	/**
	 * Tag values are derived from the image rids in the section-item constructor.
	 */
	private String				tag1							= null;
	
	//Variables for field for second image
	private String				image2Filepath					= null;
	private String				image2HighlightedFilepath		= null;
	private String				tag2							= null;

	//Variables for field for third image
	private String				image3Filepath					= null;
	private String				image3HighlightedFilepath		= null;
	private String				tag3							= null;

	//Constructor that takes the item's field values directly
	public TELLItemPickPicture(final Number id, final String name, final Number duration, final Number sortOrder,
			final Number score, final String audioPrompt1Filepath, final String image1Filepath,
			final String image1HighlightedFilepath, final String tag1, final String image2Filepath,
			final String image2HighlightedFilepath, final String tag2, final String image3Filepath,
			final String image3HighlightedFilepath, final String tag3)

	{

		super(id, name, duration, sortOrder, score);
		setAudioPrompt1Filepath(audioPrompt1Filepath);
		setImage1Filepath(image1Filepath);
		setImage1HighlightedFilepath(image1HighlightedFilepath);
		setTag1(tag1);
		setImage2Filepath(image2Filepath);
		setImage2HighlightedFilepath(image2HighlightedFilepath);
		setTag2(tag2);
		setImage3Filepath(image3Filepath);
		setImage3HighlightedFilepath(image3HighlightedFilepath);
		setTag3(tag3);

	}

	//Constructor that handles TELLSectionItem class
	public TELLItemPickPicture(final TELLSectionItem item) {

		super(item);
		// Every image resource here must be a TELLImageResource, or the casts below throw
		// ClassCastException. Keys "audio1", "image1", "image2" and "image3" must all be present.
		setAudioPrompt1Filepath(item.getAudioResources().get("audio1").getSystemResource().getExecutionFilePath());
		setImage1Filepath(item.getImageResources().get("image1").getSystemResource().getExecutionFilePath());
		// The highlighted image is optional. Without an active system resource, the matching
		// highlighted field is left null.
		if (((TELLImageResource) item.getImageResources().get("image1")).getActive_systemResource() != null) {
			setImage1HighlightedFilepath(
					((TELLImageResource) item.getImageResources().get("image1")).getActive_systemResource().getExecutionFilePath());
		}
		setImage2Filepath(item.getImageResources().get("image2").getSystemResource().getExecutionFilePath());
		if (((TELLImageResource) item.getImageResources().get("image2")).getActive_systemResource() != null) {
			setImage2HighlightedFilepath(
					((TELLImageResource) item.getImageResources().get("image2")).getActive_systemResource().getExecutionFilePath());
		}
		setImage3Filepath(item.getImageResources().get("image3").getSystemResource().getExecutionFilePath());
		if (((TELLImageResource) item.getImageResources().get("image3")).getActive_systemResource() != null) {
			setImage3HighlightedFilepath(
					((TELLImageResource) item.getImageResources().get("image3")).getActive_systemResource().getExecutionFilePath());
		}

		//Assign the tags
		final TELLImageResource image1Resource = ((TELLImageResource) item.getImageResources().get("image1"));
		final TELLImageResource image2Resource = ((TELLImageResource) item.getImageResources().get("image2"));
		final TELLImageResource image3Resource = ((TELLImageResource) item.getImageResources().get("image3"));

		// Only the first character of image1's rid decides the branch for all three tags, so
		// image1's rid must not be empty. When that character is "1", every rid is used as its
		// tag unchanged, even when image2 or image3 does not start with "1".
		if (image1Resource.getRid().substring(0, 1).equals("1")) {
			setTag1(image1Resource.getRid());
			setTag2(image2Resource.getRid());
			setTag3(image3Resource.getRid());
			
		} else {
			// Otherwise each tag is "1", plus the first four characters, plus everything after the
			// fifth, so the character at index 4 is dropped. For example, rid "ABCD_EFG" becomes
			// "1ABCDEFG". Each rid needs at least five characters, or substring throws.
			setTag1("1" + image1Resource.getRid().substring(0, 4) + image1Resource.getRid().substring(5));
			setTag2("1" + image2Resource.getRid().substring(0, 4) + image2Resource.getRid().substring(5));
			setTag3("1" + image3Resource.getRid().substring(0, 4) + image3Resource.getRid().substring(5));
		}

		setItemId(item.getAnsitem());

	}

	//Get and set fields for Audio prompt filepath
	public String getAudioPrompt1Filepath() {

		return audioPrompt1Filepath;
	}


	public void setAudioPrompt1Filepath(final String audioPrompt1Filepath) {

		this.audioPrompt1Filepath = audioPrompt1Filepath;
	}


	//Get and set fields for Image 1 filepath
	public String getImage1Filepath() {

		return image1Filepath;
	}


	public void setImage1Filepath(final String image1Filepath) {

		this.image1Filepath = image1Filepath;
	}


	//Get and set fields for Highlighted Image 1 filepath
	public String getImage1HighlightedFilepath() {

		return image1HighlightedFilepath;
	}


	public void setImage1HighlightedFilepath(final String image1HighlightedFilepath) {

		this.image1HighlightedFilepath = image1HighlightedFilepath;
	}
	

	//Get and set fields for tag 1
	public String getTag1() {

		return tag1;
	}


	public void setTag1(final String tag1) {

		this.tag1 = tag1;
	}


	//Get and set fields for tag 2
	public String getTag2() {

		return tag2;
	}


	public void setTag2(final String tag2) {

		this.tag2 = tag2;
	}


	//Get and set fields for tag 3
	public String getTag3() {

		return tag3;
	}


	public void setTag3(final String tag3) {

		this.tag3 = tag3;
	}


	//Get and set fields for Image 2 filepath
	public String getImage2Filepath() {

		return image2Filepath;
	}


	public void setImage2Filepath(final String image2Filepath) {

		this.image2Filepath = image2Filepath;
	}

	
	//Get and set fields for Highlighted Image 2 filepath
	public String getImage2HighlightedFilepath() {

		return image2HighlightedFilepath;
	}


	public void setImage2HighlightedFilepath(final String image2HighlightedFilepath) {

		this.image2HighlightedFilepath = image2HighlightedFilepath;
	}


	//Get and set fields for Image 3 filepath
	public String getImage3Filepath() {

		return image3Filepath;
	}


	public void setImage3Filepath(final String image3Filepath) {

		this.image3Filepath = image3Filepath;
	}

	
	//Get and set fields for Highlighted Image 3 filepath
	public String getImage3HighlightedFilepath() {

		return image3HighlightedFilepath;
	}


	public void setImage3HighlightedFilepath(final String image3HighlightedFilepath) {

		this.image3HighlightedFilepath = image3HighlightedFilepath;
	}

	

	@Override
	public TestItemRepresentation getItemRepresentation() {

		return TestItemRepresentation.PICK_PICTURE;
	}
}
