/*
 * Gson-mapped root of a test definition: a flat resource list ("res"), sections ("sec"), an
 * instructional resource map, three video RIDs for the overall and two calibration videos, a
 * section count and a grade band. The grade band is read from either "gradeBand" or "level" and
 * reduced to its digits and dots by LevelNameAdapter. toString prints resources, sections and
 * instructional resources through their own toString.
 */
package com.melvivik.tell.test.representation;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.test.representation.TestRepresentation;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class TELLTestRepresentation extends TestRepresentation {

    @SerializedName("res")
    private List<TELLResource> resources;
    private Map instResources;

    @SerializedName("sec")
    private List<TELLSection> sections;

    @SerializedName("OverallVideoRid")
    private String instructionRid;
    @SerializedName("CalibrationVideo1Rid")
    private String volCalibVidRid;
    @SerializedName("CalibrationVideo2Rid")
    private String micCalibVidRid;

    /**
     * Gson fills fields directly, so this holds the JSON value unless setSections or
     * setNumOfSections is called afterward.
     */
    private Number numOfSections;

    /**
     * alternate lets either key fill this field, and the adapter runs for both.
     */
    @SerializedName(value = "gradeBand", alternate = { "level" })
    @JsonAdapter(LevelNameAdapter.class)
    private String gradeBand;

    public TELLTestRepresentation(Map map) {
        super();

        Logger.log(2, "Initializing test");


        Logger.log(2, "Initializing test done");

        if (this.getIdentifier() != null) {
            this.setIdentifier(this.getIdentifier());
        }
    }

    @Override
    public String toString() {
        return String.format("Test Resources: %s Sections: %s Instructional Resources:%s",getResources(),getSections(),getInstResources());
    }

    public static class LevelNameAdapter  extends TypeAdapter<String> {
        @Override public void write(JsonWriter out, String value) throws IOException {
            // Writes the stored value unchanged; a value that came through read() is already
            // stripped.
            out.value(value);
        }

        @Override public String read(JsonReader in) throws IOException {
            // nextString also accepts a JSON number token, returning its text.
            String level = in.nextString();
            // Drops every character except digits and dots: "Level 2.5" becomes "2.5", and a value
            // with no digits becomes an empty string.
            level = level.replaceAll("[^\\d.]", "");
            return level;
        }
    }

    public String getInstructionRid() {
        return instructionRid;
    }

    public void setInstructionRid(String instructionRid) {
        this.instructionRid = instructionRid;
    }

    public String getVolCalibVidRid() {
        return volCalibVidRid;
    }

    public void setVolCalibVidRid(String volCalibVidRid) {
        this.volCalibVidRid = volCalibVidRid;
    }

    public List<TELLResource> getResources() {
        return resources;
    }

    public void setResources(List resources) {
        this.resources = resources;
    }

    public Map getInstResources() {
        return instResources;
    }

    public void setInstResources(Map instResources) {
        this.instResources = instResources;
    }

    public List<TELLSection> getSections() {
        return sections;
    }

    public void setSections(List sections) {
        this.sections = sections;
        Logger.log(3, "Setting sections");
        // Keeps the count in step with the list; a null list throws NullPointerException here,
        // after the field is already assigned.
        this.numOfSections = sections.size();
    }

    public String getMicCalibVidRid() {
        return micCalibVidRid;
    }

    public void setMicCalibVidRid(String micCalibVidRid) {
        this.micCalibVidRid = micCalibVidRid;
    }

    public Number getNumOfSections() {
        return numOfSections;
    }

    public void setNumOfSections(Number numOfSections) {
        this.numOfSections = numOfSections;
    }

    public String getGradeBand() {
        return gradeBand;
    }

    public void setGradeBand(String gradeBand) {
        this.gradeBand = gradeBand;
    }
}
