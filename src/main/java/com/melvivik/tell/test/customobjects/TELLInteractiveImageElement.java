/*
 * Holds one picture's name, normal and highlighted image paths, position, size and a transparency
 * flag, each assigned through a setter. Position and size are immutable nested float pairs that
 * implement Serializable themselves, so Java serialization can write the whole element together
 * with them.
 */
package com.melvivik.tell.test.customobjects;

import java.io.Serializable;

/**
 * One touchable or draggable picture of an interactive image, placed in the 2048-px-wide
 * reference space.
 */
public class TELLInteractiveImageElement implements Serializable {

    private String name;
    private String imageFilepath;
    private String highlightedImageFilepath;
    /**
     * Set as a whole; replacing the point is the only way to move the element, since its
     * coordinates are final.
     */
    private SerializablePoint refPoint;
    private SerializableSize size;
    /**
     * false until setIsTransparentNonActive is called.
     */
    private boolean isTransparentNonActive;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageFilepath() {
        return imageFilepath;
    }

    public void setImageFilepath(String imageFilepath) {
        this.imageFilepath = imageFilepath;
    }

    public void setHighlightedImageFilepath(String highlightedImageFilepath) {
        this.highlightedImageFilepath = highlightedImageFilepath;
    }

    public SerializablePoint getRefPoint() {
        return refPoint;
    }

    public void setRefPoint(SerializablePoint refPoint) {
        this.refPoint = refPoint;
    }

    public void setSize(SerializableSize size) {
        this.size = size;
    }

    public void setIsTransparentNonActive(boolean isTransparentNonActive) {
        this.isTransparentNonActive = isTransparentNonActive;
    }

    /**
     * Immutable x/y pair held as plain floats, so it can be serialized inside the element.
     */
    public static class SerializablePoint implements Serializable {
        private final float x;
        private final float y;

        public SerializablePoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    /**
     * Immutable width/height pair, serialized with the element in the same way as the point.
     */
    public static class SerializableSize implements Serializable {
        private final float width;
        private final float height;

        public SerializableSize(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }
}
