/*
 * Response for a path or move-object item, holding one TELLPathTracker per moved object. Each
 * tracker has a start point, an end point and the timed points in between. The list travels
 * through a Parcel after the inherited fields. toXML writes it as nested path elements with
 * coordinates formatted in the US locale.
 */
package com.melvivik.tell.test.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvivik.tell.test.customobjects.TELLPathPoint;
import com.melvivik.tell.test.customobjects.TELLPathTracker;
import com.evsara.mdt.test.responses.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Represents the TELL TrackPath response
 */
public class TELLTrackPathResponse extends Response {

    /**
     * Starts as the immutable empty list, so toXML works before any data is set. Adding to the
     * list returned by getObjectsPaths fails until setObjectsPaths or the Parcel constructor
     * replaces it with a mutable one.
     */
    private List<TELLPathTracker> objectsPaths = Collections.emptyList();

    public TELLTrackPathResponse() { }

    /**
     * Mirrors writeToParcel: inherited fields first, then the tracker list, rebuilt with
     * TELLPathTracker's class loader.
     */
    public TELLTrackPathResponse(Parcel in) {
        super(in);
        objectsPaths = new ArrayList<>();
        in.readList(objectsPaths, TELLPathTracker.class.getClassLoader());
    }

    /**
     * Static CREATOR that Android uses to rebuild this response from a Parcel.
     */
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public TELLTrackPathResponse createFromParcel(Parcel in) {
            return new TELLTrackPathResponse(in);
        }

        public TELLTrackPathResponse[] newArray(int size) {
            return new TELLTrackPathResponse[size];
        }
    };

    public List<TELLPathTracker> getObjectsPaths() {
        return objectsPaths;
    }

    public void setObjectsPaths(List<TELLPathTracker> objectsPaths) {
        this.objectsPaths = objectsPaths;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toXML() {
        StringBuilder xmlBuilder = new StringBuilder();

        // Same header as the touch response except for itemType; the group id again fills
        // itemTypeId.
        xmlBuilder.append(
                String.format(Locale.getDefault(),
                        "<response itemTypeId='%d' itemId='%d' itemType='Path/MoveObject' completionReason='%s' startTime='%s' endTime='%s'>\n",
                        getGroupId().intValue(),
                        getItemId().intValue(),
                        getCompletionReason().name(),
                        formatDate(getStartDate()),
                        formatDate(getEndDate())
                )
        );
        xmlBuilder.append("  <paths>\n");

        for (TELLPathTracker tracker: objectsPaths) {
            // The object name goes through htmlEntityEncode before it is placed inside the
            // single-quoted attribute.
            xmlBuilder.append("    <path objectName='").append(htmlEntityEncode(tracker.getObjectName())).append("'>\n");

            // The int coordinates are cast for %f, which prints six decimals with a dot
            // separator whatever the device locale, e.g. 12 becomes '12.000000'.
            xmlBuilder.append(
                String.format(Locale.US,
                    "      <startPoint time='%s' x='%f' y='%f' />\n",
                    formatDate(tracker.getStartTime()),
                    (float) tracker.getStartPoint().x,
                    (float) tracker.getStartPoint().y)
            );

            xmlBuilder.append(
                String.format(Locale.US,
                        "      <endPoint time='%s' x='%f' y='%f' />\n",
                        formatDate(tracker.getEndTime()),
                        (float) tracker.getEndPoint().x,
                        (float) tracker.getEndPoint().y)
            );

            xmlBuilder.append("      <pathPoints>\n");

            // Points are written in list order, one element each, so the XML keeps the recorded
            // sequence of the path.
            for (TELLPathPoint point: tracker.getPathPoints()) {
                xmlBuilder.append(String.format(Locale.US,
                        "        <point time='%s' x='%f' y='%f' />\n",
                        formatDate(point.getTime()),
                        (float) point.getPoint().x,
                        (float) point.getPoint().y));
            }
            xmlBuilder.append("      </pathPoints>\n");
            xmlBuilder.append("    </path>\n");
        }
        xmlBuilder.append("  </paths>\n");
        xmlBuilder.append("</response>\n");
        return xmlBuilder.toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Written after the inherited fields, matching the read order in the Parcel constructor.
        super.writeToParcel(out, flags);
        out.writeList(objectsPaths);
    }
}
