/*
 * Holds a typed text answer. toXML emits finalText alone, with no response element around it,
 * while textStates is a list the shown code only stores. Parcelling appends finalText after the
 * base fields.
 */
package com.evsara.mdt.test.responses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PlainTextResponse extends Response{

    public static final  Parcelable.Creator CREATOR = new  Parcelable.Creator(){
        @Override
        public PlainTextResponse createFromParcel(Parcel in) {
            return new PlainTextResponse(in);
        }

        @Override
        public PlainTextResponse[] newArray(int size) {
            return new PlainTextResponse[size];
        }
    };
    
    private ArrayList textStates;
    private String finalText;

    public PlainTextResponse() {
        // Starts with an empty list and empty text, so toXML never sees a null finalText on this
        // path.
        setTextStates(new ArrayList());
        setFinalText("");
    }

    /**
     * Read from parcel constructor
     * @param in parcel to read
     */
    public PlainTextResponse(Parcel in) {
        // Reads in the same order writeToParcel wrote; textStates is not in the parcel and stays
        // null for objects built here.
        super(in);
        this.finalText = in.readString();
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();

        // empty or blank text is padded with a trailing space
        if(getFinalText().length() == 0 || getFinalText().equals(" ")) {
            // "" becomes " " and " " becomes two spaces; any other text, including longer runs of
            // spaces, is copied unchanged.
            sb.append(String.format("%s ", getFinalText()));
        } else {
            sb.append(getFinalText());
        }

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(finalText);
    }

    public ArrayList getTextStates() {
        return textStates;
    }

    public void setTextStates(ArrayList textStates) {
        this.textStates = textStates;
    }

    public String getFinalText() {
        return finalText;
    }

    public void setFinalText(String finalText) {
        this.finalText = finalText;
    }
}
