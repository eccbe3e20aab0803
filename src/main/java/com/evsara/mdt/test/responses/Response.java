/*
 * Base record for one answered test item: ids, start and end dates, a sequence number, a file
 * extension and how the item was completed. Subclasses override toXML to emit their own element,
 * using formatDate for timestamps and completionReasonString for the reason attribute. The reason
 * text comes from a static enum-to-string map that is filled once when the class loads. Parcelable
 * support writes and reads the fields in one fixed order, and subclasses extend it by calling
 * super first and then appending their own fields.
 */
package com.evsara.mdt.test.responses;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class Response implements Parcelable {
    /**
     * Shared by all instances and only read after the static block below fills it.
     */
    private static HashMap<CompletionReason, String> completionReasonMap = new HashMap<CompletionReason, String>();
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Response createFromParcel(Parcel in) {
            return new Response(in);
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };

    static {
        // Every enum constant gets an entry, so a lookup returns null only for a null reason.
        completionReasonMap.put(CompletionReason.RESPONSE_SYSTEM_NEXT, "SYSTEM_NEXT");
        completionReasonMap.put(CompletionReason.RESPONSE_USER_NEXT, "USER_NEXT");
        completionReasonMap.put(CompletionReason.RESPONSE_USER_ANSWER, "USER_ANSWER");
    }
    
    public enum CompletionReason {
        RESPONSE_USER_NEXT,
        RESPONSE_SYSTEM_NEXT,
        RESPONSE_USER_ANSWER
    }
    
    private String extension;
    private Number itemType;
    private Date endDate;
    private Date startDate;
    private Number seq;
    private CompletionReason completionReason;
    private Number itemId;
    private Number groupId;

    public Response() {
        // Only this constructor sets seq, to 1.
        setSeq(1);
    }

    /**
     * Generic Response for the given item, completed by the system.
     * @param itemType The itemType the Response pertains to.
     * @param itemId The itemId the Response pertains to.
     */
    public Response(Number itemType, Number itemId) {
        setItemType(itemType);
        setItemId(itemId);
        // seq is not set by this constructor and stays null.
        setCompletionReason(CompletionReason.RESPONSE_SYSTEM_NEXT);
    }

    public Response(Parcel in) {
        this.extension = in.readString();


        String tmpCompletionReason = in.readString();
        // The reason travels as its enum name; a null is written as null and read back as null,
        // while an unknown name would make valueOf throw IllegalArgumentException.
        this.completionReason = tmpCompletionReason == null ? null : CompletionReason.valueOf(tmpCompletionReason);

        // Dates and Numbers go through Java serialization, so each cast must match what
        // writeToParcel stored in the same slot.
        this.startDate = (Date) in.readSerializable();
        this.endDate = (Date) in.readSerializable();

        this.itemType = (Number) in.readSerializable();
        this.itemId = (Number) in.readSerializable();

        this.groupId = (Number) in.readSerializable();
        this.seq = (Number) in.readSerializable();
    }

    public String toXML() {
        String rval = "<response itemTypeId='565' itemId='695' itemType='TELLTouchResponse' completionReason='USER_NEXT' startTime='2016-02-25 16:24:59.089 -0800' endTime='2016-02-25 16:25:01.140 -0800'>\n";
        rval += "  <touches>\n";
        rval += "  </touches>\n";
        rval += "</response>\n";
        return rval;
    }
    
    public static String formatDate(Date date) {
        // A new formatter per call uses the default locale and time zone; the pattern gives the
        // date, 24-hour time with milliseconds and a numeric zone offset such as -0800. A null
        // date throws NullPointerException.
        SimpleDateFormat sf = new SimpleDateFormat();
        sf.applyPattern("yyyy-MM-dd HH:mm:ss.SSS ZZZ");
        return sf.format(date);
    }

    public static String htmlEntityEncode(String str) {
        // & is replaced first so the ampersands added by the later replacements are not encoded
        // again; "a<b" becomes "a&lt;b". A null str throws NullPointerException.
        return str.replace("&", "&amp;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }
    
    /**
     * Returns a demographic text for the given date - e.g. "Mon Apr 07 12:52:51 PDT 2014"
     */
    public static String formatDemographicDate(Date date) {
        SimpleDateFormat sf = new SimpleDateFormat();
        // Also uses the default locale and time zone, so day, month and zone names follow the
        // device settings.
        sf.applyPattern("EEE MMM dd HH:mm:ss zzz yyy");
        return sf.format(date);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the parcel constructor; changing one without the other
        // misreads every later field.
        dest.writeString(this.extension);

        dest.writeString(this.completionReason == null ? null : this.completionReason.name());

        dest.writeSerializable(this.startDate);
        dest.writeSerializable(this.endDate);

        dest.writeSerializable(this.itemType);
        dest.writeSerializable(this.itemId);

        dest.writeSerializable(this.groupId);
        dest.writeSerializable(this.seq);
    }

    @Override
    public String toString() {
        return "Response{" +
                "extension='" + extension + '\'' +
                ", completionReason=" + completionReason +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", itemType=" + itemType +
                ", itemId=" + itemId +
                ", groupId=" + groupId +
                ", seq=" + seq +
                '}';
    }


    public String completionReasonTypeEnumToString(CompletionReason crEnum) {
        // HashMap.get returns null for a null or unmapped key, so XML output shows "null" when no
        // reason was set.
        return completionReasonMap.get(crEnum);
    }

    public String completionReasonString() {
        return completionReasonTypeEnumToString(this.getCompletionReason());
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public Number getItemType() {
        return itemType;
    }

    public void setItemType(Number itemType) {
        this.itemType = itemType;
    }

    public CompletionReason getCompletionReason() {
        return completionReason;
    }

    public void setCompletionReason(CompletionReason completionReason) {
        this.completionReason = completionReason;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
    public Number getItemId() {
        return itemId;
    }

    public void setItemId(Number itemId) {
        this.itemId = itemId;
    }

    public Number getGroupId() {
        return groupId;
    }

    public void setGroupId(Number groupId) {
        this.groupId = groupId;
    }

    public Number getSeq() {
        return seq;
    }

    public void setSeq(Number seq) {
        this.seq = seq;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }
}
