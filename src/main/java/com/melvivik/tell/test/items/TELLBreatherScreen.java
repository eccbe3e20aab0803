/*
 * A breather-screen test item that holds a list of images and a duration; it passes no timeouts or
 * max duration to the base item.
 */
package com.melvivik.tell.test.items;

import java.util.ArrayList;

public class TELLBreatherScreen extends TELLItem {
    private static final long serialVersionUID = 4394034672297713738L;

    /**
     * A raw list, so the element type is not checked here.
     */
    private ArrayList breatherImages;
    private double duration;

    /**
     * All three base timing values are passed as null for this item kind.
     */
    public TELLBreatherScreen(final Number itemId, final String typeName, final ArrayList breatherImages, final double duration) {
        super(itemId, typeName, null, null, null);
        setBreatherImages(breatherImages);
        setDuration(duration);
    }

    public ArrayList getBreatherImages() {
        return breatherImages;
    }

    public void setBreatherImages(final ArrayList breatherImages) {
        this.breatherImages = breatherImages;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(final double duration) {
        this.duration = duration;
    }

    @Override
    public TestItemRepresentation getItemRepresentation() {
        return TestItemRepresentation.BREATHER_SCREEN;
    }
}
