/*
 * One item in a section, possibly with nested sub-items (JSON key "sub"), holding per-media maps
 * of resources keyed by string, a type and three timing values (the initial time is read from
 * "initTime"). getResources walks the item tree and returns a flat list of its image, video and
 * audio resources, recursing into each sub-item. That walk first replaces any null map or sub-item
 * list with an empty one, so after it the getters return empty collections instead of null.
 */
package com.melvivik.tell.test.representation;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TELLSectionItem {

    private Number seq;
    private Number ansitem;
    /**
     * Same type as the parent, which makes items a tree; getResources recurses through it, so a
     * cycle here would recurse until the stack overflows.
     */
    @SerializedName("sub") private List<TELLSectionItem> subItems;
    private Number group;

    private String type;

    private Map<String, TELLResource> videoResources;
    private Map<String, TELLResource> audioResources;
    private Map<String, TELLResource> imageResources;
    private Map<String, TELLResource> textResources;

    private Number maxTime;
    @SerializedName("initTime") private Number initialTime;
    private Number endTime;

    public List<TELLResource> getResources() {
        // These lazy defaults mutate this item; the text map is created too, even though its
        // values are not collected below.
        if (getImageResources() == null){
            imageResources = new HashMap<>();
        }
        if (getVideoResources() == null){
            videoResources = new HashMap<>();
        }
        if (getAudioResources() == null){
            audioResources = new HashMap<>();
        }
        if (getTextResources() == null){
            textResources = new HashMap<>();
        }
        if (getSubItems() == null){
            subItems = new ArrayList<>();
        }
        // Order per item is image, video, audio, then each sub-item depth-first; within a map,
        // order is that map's own iteration order. Example: one image, two audio and a sub-item
        // with one video give [image, audio, audio, video].
        List<TELLResource> resources = new ArrayList<>();
        // No de-duplication: a resource present in two maps or two items appears once per
        // occurrence.
        resources.addAll(this.getImageResources().values());
        resources.addAll(this.getVideoResources().values());
        resources.addAll(this.getAudioResources().values());

        for (TELLSectionItem sectionItem : this.getSubItems()){
            resources.addAll(sectionItem.getResources());
        }

        return resources;
    }

    @Override
    public String toString() {
        // Prints the maps and sub-items as they are, so null collections show as null if
        // getResources has not run yet.
        return String.format("TELLItem with Resources: %s %s %s %s, SubItems: %s, Ansitem: %s Seq: %s, Timeouts: %s %s %s, Type: %s",
                videoResources,audioResources,imageResources,textResources,subItems,ansitem,seq,maxTime,initialTime,endTime,type);
    }

    public Number getInitialTime() {
        return initialTime;
    }

    public void setInitialTime(Number initialTime) {
        this.initialTime = initialTime;
    }

    public Number getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(Number maxTime) {
        this.maxTime = maxTime;
    }

    public Number getEndTime() {
        return endTime;
    }

    public void setEndTime(Number endTime) {
        this.endTime = endTime;
    }

    public Number getGroup() {
        return group;
    }

    public void setGroup(Number group) {
        this.group = group;
    }

    public Map<String, TELLResource> getVideoResources() {
        return videoResources;
    }

    public void setVideoResources(Map<String, TELLResource> videoResources) {
        this.videoResources = videoResources;
    }

    public Map<String, TELLResource> getTextResources() {
        return textResources;
    }

    public void setTextResources(Map<String, TELLResource> textResources) {
        this.textResources = textResources;
    }

    public Number getSeq() {
        return seq;
    }

    public void setSeq(Number seq) {
        this.seq = seq;
    }

    public Number getAnsitem() {
        return ansitem;
    }

    public void setAnsitem(Number ansitem) {
        this.ansitem = ansitem;
    }

    public List<TELLSectionItem> getSubItems() {
        return subItems;
    }

    public void setSubItems(List<TELLSectionItem> subItems) {
        this.subItems = subItems;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, TELLResource> getImageResources() {
        return imageResources;
    }

    public void setImageResources(Map<String, TELLResource> imageResources) {
        this.imageResources = imageResources;
    }

    public Map<String, TELLResource> getAudioResources() {
        return audioResources;
    }

    public void setAudioResources(Map<String, TELLResource> audioResources) {
        this.audioResources = audioResources;
    }
}
