/*
 * An instruction-video item that holds a video resource id and a file path, with null timing
 * passed to the base item; it has the same shape as the calibration instruction but reports
 * INSTRUCTION_VIDEO.
 */
package com.melvivik.tell.test.items;

public class TELLInstructionVideo extends TELLItem 
{
	private static final long serialVersionUID = -3327251396232967270L;
	
	private String videoPath;
	private String videoRID;
	
	public TELLInstructionVideo(Number itemId, String typeName, String videoRID, String videoPath)
	{
		super(itemId,typeName,null,null,null);
		setVideoRID(videoRID);
		setVideoPath(videoPath);
	}
	
	public String getVideoPath() 
	{
		return videoPath;
	}
	public void setVideoPath(String videoPath) 
	{
		this.videoPath = videoPath;
	}
	public String getVideoRID() 
	{
		return videoRID;
	}
	public void setVideoRID(String videoRID) 
	{
		this.videoRID = videoRID;
	}

	@Override
	public TestItemRepresentation getItemRepresentation() 
	{
		return TestItemRepresentation.INSTRUCTION_VIDEO;
	}
}
