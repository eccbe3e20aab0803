/*
 * A calibration-instruction item that holds a video resource id and a file path; the base timing
 * fields are passed as null.
 */
package com.melvivik.tell.test.items;

public class TELLCalibInstruction extends TELLItem {
    private static final long serialVersionUID = -2497601750084153841L;

    private String videoPath;
    private String videoRID;

    /**
     * Watch the argument order: videoRID comes before videoPath.
     */
    public TELLCalibInstruction(final Number itemId, final String typeName, final String videoRID, final String videoPath) {
        super(itemId, typeName, null, null, null);
        setVideoRID(videoRID);
        setVideoPath(videoPath);
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(final String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoRID() {
        return videoRID;
    }

    public void setVideoRID(final String videoRID) {
        this.videoRID = videoRID;
    }

    @Override
    public TestItemRepresentation getItemRepresentation() {
        return TestItemRepresentation.CALIB_INSTRUCTION;
    }
}
