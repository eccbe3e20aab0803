/*
 * Models a recorded audio answer as a Response whose XML names the audio file by group id, item id
 * and an extension chosen by ExecutionDetour.isAudioTypeAU. Parcelling appends audioFilepath after
 * the base fields, so the parcel constructor and writeToParcel must keep the same order.
 */
package com.evsara.mdt.test.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.evsara.mdt.test.ExecutionDetour;

public class AudioResponse extends Response {

    /**
     * Android looks up this static CREATOR to rebuild AudioResponse objects from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public AudioResponse createFromParcel(Parcel in) {
            return new AudioResponse(in);
        }

        @Override
        public AudioResponse[] newArray(int size) {
            return new AudioResponse[size];
        }
    };

    private String audioFilepath;

    public AudioResponse() {
    }

    /**
     * Read from parcel constructor
     * @param in parcel to read
     */
    public AudioResponse(Parcel in) {
        super(in);
        this.audioFilepath = in.readString();
    }

    public String audioFilename() {
        // Stores the extension on the object as a side effect; with group id 5, item id 12 and AU
        // off the result is "5.12.wav", and unset ids print as "null".
        setExtension(getAudioExtension());

        return String.format("%s.%s.%s", getGroupId(), getItemId(), getExtension());
    }

    public String getAudioExtension() {
        if(ExecutionDetour.isAudioTypeAU())
            return "au";
        return "wav";
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();

        sb.append(
                String.format("<response itemTypeId='%s' itemId='%s' itemType='TELLAudioResponse' completionReason='%s' startTime='%s' endTime='%s'>\n", this.getGroupId(), this.getItemId(), this.completionReasonString(), Response.formatDate(this.getStartDate()), Response.formatDate(this.getEndDate())));
        // The file name is built from the ids, not from audioFilepath, and calling audioFilename
        // here also updates the stored extension.
        sb.append(String.format("  <filename>%s</filename>\n", audioFilename()));
        sb.append("</response>\n");

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(audioFilepath);
    }


    public String getAudioFilepath() {
        return audioFilepath;
    }

    public void setAudioFilepath(String audioFilepath) {
        this.audioFilepath = audioFilepath;
    }
}
