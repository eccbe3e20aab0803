/*
 * Wraps a string-keyed map of mixed boxed values so that several modules can store and read shared
 * state by agreed keys. Typed putters box the value, warn when a key is overwritten and log what
 * was stored; typed getters return the caller's default unless the stored object has exactly the
 * requested boxed type.
 */
package com.evsara.mdt.utils;

import com.evsara.mdt.logger.Logger;

import java.util.HashMap;

/**
 * common container of state information that needs to be collected from multiple modules
 *
 */
public class MdtStateModule
{
    // well-known key definitions for state dictionary
    public static final String TestMgr_CurrentExecutionQueueIndex_Key = "TestMgr_CurrentExecutionQueueIndex_Key";
    public static final String TestMgr_CurrentAccessCode_Key = "TestMgr_CurrentAccessCode_Key";
    public static final String TestMgr_CurrentTestId_Key = "TestMgr_CurrentTestId_Key";
    
    /**
     * Values are boxed as Boolean, Float, Integer, Long or String by the putters below.
     */
    HashMap<String, Object> stateDictionary;

    public MdtStateModule()
    {
        stateDictionary = new HashMap<String, Object>();
    }

    /**
     * The given map is used itself, so later changes through this module are visible to whoever
     * holds it, and the reverse.
     */
    public MdtStateModule(HashMap<String, Object> dictionary)
    {
        stateDictionary = dictionary;
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
        Object object = stateDictionary.get(key);
        // The type must match exactly: a value stored with putInt is an Integer, so getLong on
        // that key returns the default. A missing key and a stored null also give the default.
        if (object != null && object instanceof Boolean)
        {
            return ((Boolean)object).booleanValue();
        }

        return defaultValue;
    }

    public float getFloat(String key, float defaultValue)
    {
        Object object = stateDictionary.get(key);
        if (object != null && object instanceof Float)
        {
            return ((Float)object).floatValue();
        }

        return defaultValue;
    }

    public int getInt(String key, int defaultValue)
    {
        Object object = stateDictionary.get(key);
        if (object != null && object instanceof Integer)
        {
            return ((Integer)object).intValue();
        }

        return defaultValue;
    }

    public long getLong(String key, long defaultValue)
    {
        Object object = stateDictionary.get(key);
        if (object != null && object instanceof Long)
        {
            return ((Long)object).longValue();
        }

        return defaultValue;
    }

    public String getString(String key, String defaultValue)
    {
        Object object = stateDictionary.get(key);
        if (object != null && object instanceof String)
        {
            return (String)object;
        }

        return defaultValue;
    }

    public void putBoolean(String key, boolean value)
    {
        // A stored null is not reported as an overwrite, since get returns null for it just as for
        // a missing key.
        if (stateDictionary.get(key) != null)
        {
            // overwriting value
            Logger.log(4, "key value pair already exists for key:{}", key);
        }

        // The put still happens after the warning; existing values are always replaced.
        stateDictionary.put(key, value);

        Logger.log(1, "preserving:{} of value:{}",  key, value);
    }

    public void putFloat(String key, float value)
    {
        if (stateDictionary.get(key) != null)
        {
            // overwriting value
            Logger.log(4, "key value pair already exists for key:{}", key);
        }

        stateDictionary.put(key, value);

        Logger.log(1, "preserving:{} of value:{}",  key, value);
    }

    public void putInt(String key, int value)
    {
        if (stateDictionary.get(key) != null)
        {
            // overwriting value
            Logger.log(4, "key value pair already exists for key:{}", key);
        }

        stateDictionary.put(key, value);

        Logger.log(1, "preserving:{} of value:{}",  key, value);
    }

    public void putLong(String key, long value)
    {
        if (stateDictionary.get(key) != null)
        {
            // overwriting value
            Logger.log(4, "key value pair already exists for key:{}", key);
        }

        stateDictionary.put(key, value);

        Logger.log(1, "preserving:{} of value:{}",  key, value);
    }

    public void putString(String key, String value)
    {
        // The value itself may be null here, which stores null under the key and later makes
        // getString return its default.
        if (stateDictionary.get(key) != null)
        {
            // overwriting value
            Logger.log(4, "key value pair already exists for key:{}", key);
        }

        stateDictionary.put(key, value);

        Logger.log(1, "preserving:{} of value:{}",  key, value);
    }

    /**
     * Returns the live map, so callers can change state without the logging done by the putters.
     */
    public HashMap<String, Object> getStateDictionary()
    {
        return stateDictionary;
    }

    @Override
    public String toString()
    {
        return String.format("stateDictionary:[%s]", stateDictionary);
    }
}
