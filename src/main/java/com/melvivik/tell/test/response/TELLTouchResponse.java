/*
 * Response for a touch item. It records a background image file name and an ordered list of
 * touches, each with a screen point, a time and the name of the touched object. The data crosses
 * component boundaries as a Parcel: writeToParcel writes the fields and the Parcel constructor
 * reads them back in the same order. toXML then turns the response into a response element that
 * holds one touch element per entry.
 */
package com.melvivik.tell.test.response;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import com.evsara.mdt.test.responses.Response;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Represents the TELL Touch response
 */
public class TELLTouchResponse extends Response {
    /**
     * Carried through the Parcel but not written by toXML.
     */
    private String backgroundImageFilename;

    public String getBackgroundImageFilename() {
        return backgroundImageFilename;
    }

    public void setBackgroundImageFilename(String backgroundImageFilename) {
        this.backgroundImageFilename = backgroundImageFilename;
    }

    public List<TELLTouchData> getTouchDataArray() {
        return touchDataArray;
    }

    public void setTouchDataArray(List<TELLTouchData> touchDataArray) {
        this.touchDataArray = touchDataArray;
    }

    /**
     * Null after the no-arg constructor, and toXML iterates it directly, so it must be set before
     * serializing; the Parcel constructor always supplies a fresh ArrayList.
     */
    private List<TELLTouchData> touchDataArray;

    public TELLTouchResponse(){}

    /**
     * Reads in the exact order writeToParcel writes: inherited fields, then the file name, then
     * the list. The class loader lets readList rebuild the TELLTouchData entries through their
     * CREATOR.
     */
    public TELLTouchResponse(Parcel in) {
        super(in);
        backgroundImageFilename = in.readString();
        touchDataArray = new ArrayList<>();
        in.readList(touchDataArray, TELLTouchData.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR by name to rebuild the response from a Parcel.
     */
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public TELLTouchResponse createFromParcel(Parcel in) {
            return new TELLTouchResponse(in);
        }

        public TELLTouchResponse[] newArray(int size) {
            return new TELLTouchResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toXML() {
        // The group id fills the itemTypeId attribute, and both ids are printed as whole numbers
        // with %d.
        StringBuilder xmlBuilder = new StringBuilder();

        xmlBuilder.append(
                String.format(Locale.getDefault(),
                        "<response itemTypeId='%d' itemId='%d' itemType='TouchResponse' completionReason='%s' startTime='%s' endTime='%s'>\n",
                        getGroupId().intValue(),
                        getItemId().intValue(),
                        getCompletionReason().name(),
                        formatDate(getStartDate()),
                        formatDate(getEndDate())
                )
        );
        xmlBuilder.append("  <touches>\n");

        for (TELLTouchData touchData : getTouchDataArray()) {
            // %.0f prints the int coordinates, cast to float, with no decimals, so an x of 12
            // prints as '12'. Each entry needs a non-null touch point, because its x and y are
            // read directly.
            xmlBuilder.append(String.format(Locale.getDefault(),
                    "    <touch timestamp='%s' x='%.0f' y='%.0f' objectName='%s'/>\n",
                    formatDate(touchData.getTouchDate()),
                    (float) touchData.getTouchPoint().x,
                    (float) touchData.getTouchPoint().y,
                    htmlEntityEncode(touchData.getObjectName())
            ));
        }
        xmlBuilder.append("  </touches>\n");
        xmlBuilder.append("</response>\n");
        return xmlBuilder.toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Must match the read order in the Parcel constructor, or every field after the first
        // mismatch reads back shifted.
        super.writeToParcel(out,flags);
        out.writeString(backgroundImageFilename);
        out.writeList(touchDataArray);
    }

    /**
     * One touch: where on screen, when, and on which named object; it is parcelled on its own
     * inside the response's list.
     */
    public static class TELLTouchData implements Parcelable {
        private Point touchPoint;
        private Date touchDate;
        private String objectName;

        public Point getTouchPoint() {
            return touchPoint;
        }

        public void setTouchPoint(Point touchPoint) {
            this.touchPoint = touchPoint;
        }

        public Date getTouchDate() {
            return touchDate;
        }

        public void setTouchDate(Date touchDate) {
            this.touchDate = touchDate;
        }

        public String getObjectName() {
            return objectName;
        }

        public void setObjectName(String objectName) {
            this.objectName = objectName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(touchPoint, flags);
            // -1 stands for a null date, and the reading constructor turns -1 back into null.
            dest.writeLong(touchDate != null ? touchDate.getTime() : -1);
            dest.writeString(objectName);
        }

        public TELLTouchData() {}

        protected TELLTouchData(Parcel in) {
            // Reads in the order writeToParcel writes: point, then time, then name.
            touchPoint = in.readParcelable(Point.class.getClassLoader());
            long tmpTouchDate = in.readLong();
            touchDate = tmpTouchDate == -1 ? null : new Date(tmpTouchDate);
            objectName = in.readString();
        }

        public static final Creator<TELLTouchData> CREATOR = new Creator<TELLTouchData>() {
            @Override
            public TELLTouchData createFromParcel(Parcel source) {
                return new TELLTouchData(source);
            }

            @Override
            public TELLTouchData[] newArray(int size) {
                return new TELLTouchData[size];
            }
        };
    }
}
