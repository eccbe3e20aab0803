/*
 * Holds a test's scoring ETA status: tin, visibility, current state, and queueing, grading and
 * total times. setValues parses a JSON object with Gson and writes each top-level entry into the
 * declared field of the same name by reflection. JSON keys must therefore match field names such
 * as queueing_time, not getter names. Keys with no matching field are logged and dropped rather
 * than stored through setValueForUndefinedKey. copy and clone reuse the base class's cloning.
 */
package com.evsara.mdt.network.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evsara.mdt.logger.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Map;

public class JsonDashboardScoringETA extends JsonDashboard implements Cloneable{
    /**
     * Field names double as JSON keys for setValues, so renaming a field changes which response
     * key fills it.
     */
    private long tin;
    private int grading_time;
    private int queueing_time;
    private boolean is_visible;
    private int total_time;

    /**
     * Expected values for current_state; the constructor's empty string is none of them.
     */
    public static final String CURRENT_STATE_not_queued = "not_queued";
    public static final String CURRENT_STATE_queued     = "queued";
    public static final String CURRENT_STATE_grading    = "grading";
    public static final String CURRENT_STATE_complete   = "complete";

    public String current_state;

    public JsonDashboardScoringETA() {
        super();


        // setValues only writes keys present in the response, so a missing key leaves -1 in a time
        // field or "" in the state, distinguishing it from a reported 0.
        setTin(0);
        setCurrentState("");
        setQueueingTime(-1);
        setGradingTime(-1);
        setTotalTime(-1);
    }

    @Override
    public void setValues(String jsonString){
        Logger.log(2, "parsing response:{}", jsonString);
        Gson gson = new Gson();
        JsonObject obj = gson.fromJson(jsonString, JsonObject.class);
        // An empty or blank string makes Gson return null, which is handled here by leaving every
        // field unchanged.
        if (obj == null) {
            Logger.log(2, "empty response, nothing to parse");
            return;
        }
        for(Map.Entry<String,JsonElement> item : obj.entrySet()){

            String fld_key = item.getKey();
            try {
                Logger.log(1, "de-serializing field:{}",fld_key);
                // Looks only at fields declared directly on the runtime class, so inherited fields
                // such as undefinedKeysValues cannot be set from JSON.
                Field fld = this.getClass().getDeclaredField(fld_key);
                // The fields are private, so access must be opened before set.
                fld.setAccessible(true);
                Type type = fld.getGenericType();
                // Converts with the field's declared type, so 42 fills an int field and "queued"
                // fills current_state. A value Gson cannot convert, such as "abc" for an int,
                // throws a JsonSyntaxException, which these catch clauses do not handle.
                fld.set(this, gson.fromJson(item.getValue(), type));
            } catch (NoSuchFieldException nsfExc){
                //we got key/value from response but not in this class
                Logger.log(4, "nsfExc exception, field:{} not found ... ignoring", nsfExc.getMessage());
            } catch (IllegalAccessException iaExc) {
                Logger.log(4, "iaExc exception {}, ignoring", iaExc.getMessage());
            }
        }
        Logger.log(2, "parsing completed");
    }

    @Override
    public JsonDashboardScoringETA copy() {
        // The cast is valid because Object.clone preserves the runtime class.
        return (JsonDashboardScoringETA) super.copy();
    }

    @Override
    public Object clone() {
        return super.clone();
    }

    @Override
    public String toString(){
        return String.format(Locale.US, " tin:%d is_visible:%b current_state:%s queueing_time:%d grading_time:%d total_time:%d", getTin(), getIsVisible(), getCurrentState(), getQueueingTime(), getGradingTime(), getTotalTime());
    }

    public int getQueueingTime() {
        return queueing_time;
    }

    public void setQueueingTime(int queuing_time) {
        this.queueing_time = queuing_time;
    }

    public boolean getIsVisible() {
        return is_visible;
    }

    public void setIsVisible(boolean is_visible) {
        this.is_visible = is_visible;
    }

    public String getCurrentState() {
        return current_state;
    }

    public void setCurrentState(String current_state) {
        this.current_state = current_state;
    }

    public long getTin() {
        return tin;
    }

    public void setTin(long tin) {
        this.tin = tin;
    }

    public int getTotalTime() {
        return total_time;
    }

    public void setTotalTime(int total_time) {
        this.total_time = total_time;
    }

    public int getGradingTime() {
        return grading_time;
    }

    public void setGradingTime(int grading_time) {
        this.grading_time = grading_time;
    }
}
