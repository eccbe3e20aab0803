/*
 * Base for dashboard response objects. It holds a map for keys that have no matching field and
 * supports copying. setValues(String) here only logs, so subclasses override it to do the parsing.
 * clone takes a shallow super.clone and then gives the copy its own map, so keys added to one
 * object do not appear in the other, although the stored values are shared.
 */
package com.evsara.mdt.network.utils;

import com.evsara.mdt.logger.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class JsonDashboard implements Cloneable{


    private HashMap<String, Object> undefinedKeysValues;

    public JsonDashboard() {

        setUndefinedKeysValues(new HashMap<String,Object>());
    }


    public void setValues(String jsonString){
        Logger.log(4, "unexpected call to setValues with json string:{}", jsonString);
    }
    public void setValues(HashMap from){

    }
    /**
     * The argument order is value and then key. A key already present has its value replaced.
     */
    public void setValueForUndefinedKey(Object value, String key){
        Logger.log(4, "undefined key: {} found ... storing in undefinedKeysValues dictionary", key);
        getUndefinedKeysValues().put(key,value);
    }


    public HashMap getUndefinedKeysValues() {
        return undefinedKeysValues;
    }
    public void setUndefinedKeysValues(HashMap undefinedKeysValues) {
        this.undefinedKeysValues = undefinedKeysValues;
    }

    /**
     * Delegates to clone, which subclasses may override; the cast still holds because Object.clone
     * keeps the runtime class.
     */
    public JsonDashboard copy(){
        return (JsonDashboard)this.clone();
    }

    @Override
    public Object clone() {

        JsonDashboard copy = null;
        try{
            copy = (JsonDashboard)super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this path is not expected; it rethrows the
            // exception as an unchecked error.
            throw new InternalError(e.toString());
        }
        //must manually clone undefinedKeysValues
        if(this.undefinedKeysValues != null) {

            // Presized to the source map's size so the copy loop does not trigger resizing.
            HashMap<String,Object> copyUndefinedKeysValues = new HashMap<String,Object>(undefinedKeysValues.size());

            Set<String> keys = undefinedKeysValues.keySet();
            Iterator<String> iter = keys.iterator();
            while(iter.hasNext()){
                String key = iter.next();
                Object value = undefinedKeysValues.get(key);
                copyUndefinedKeysValues.put(key,value);
            }

            copy.setUndefinedKeysValues(copyUndefinedKeysValues);
        }
        return copy;
    }
}
