/*
 * Holds a property-list dictionary together with the path of the file that backs it. A dictionary
 * can come from a stream, from parsing a file, or from an in-memory dictionary or HashMap that is
 * first written to the file and then parsed back. Parse failures leave an empty dictionary instead
 * of throwing, so later lookups see missing keys. Values can be read, replaced for keys that
 * already exist, and written back with save, which uses the stored path.
 */
package com.evsara.mdt.utils;

import android.text.TextUtils;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PFileUtility
{

    private NSDictionary plistDict;
    private String plistFilepath;

    public PFileUtility() {}

    public PFileUtility(InputStream plistFileInputStream)
    {
        // A null stream is rejected at once, while a stream that fails to parse yields an empty
        // dictionary.
        if (plistFileInputStream != null)
        {
            try {
                // The cast assumes the root object of the property list is a dictionary.
                plistDict = (NSDictionary) PropertyListParser.parse(plistFileInputStream);

            } catch (IOException | PropertyListFormatException | ParseException | ParserConfigurationException | SAXException e) {
                plistDict = new NSDictionary(); //avoid exception
                Logger.log(5, "Property file parsing error", e);
            }
        }
        else
        {
            Logger.log(5, "pFile input stream is empty");
            throw new NullPointerException("Error: InputStream is null");
        }
    }

    public PFileUtility(String plistFilename)
    {
        getInstance(plistFilename);
    }

    public PFileUtility(NSDictionary plistDict, String plistFileName)
    {
        initializeInstance(plistDict, plistFileName);
    }

    // loads the dictionary from the given plist file
    public void getInstance(String plistFilename)
    {
        plistFilepath = plistFilename;

        File configFile = new File(plistFilepath);

        // A missing file is only logged; parsing is still attempted and its failure falls back to
        // an empty dictionary.
        if (!configFile.exists())
        {
            Logger.log(5, "config file {} could not be located", plistFilepath);
        }

        Logger.log(2, "config file {} located, and read", plistFilepath);

        try
        {
            plistDict = (NSDictionary) PropertyListParser.parse(configFile);
        }
        catch (IOException | PropertyListFormatException | ParserConfigurationException | ParseException | SAXException | IndexOutOfBoundsException e)
        {
            plistDict = new NSDictionary(); //avoid exception
            Logger.log(5, "Property file parsing error", e);
        }
    }

    // writes the dictionary to the given file, then loads it back
    public void initializeInstance(NSDictionary dict, String plistFilename)
    {
        plistFilepath = plistFilename;

        try {
            // Writing first and parsing the file afterwards makes the held dictionary match what
            // was actually stored; if the save fails, the parse reads any older file or falls back
            // to empty.
            PropertyListParser.saveAsXML(dict, new File(plistFilepath));
        } catch (IOException e) {
            Logger.log(5, "Error saving property file", e);
        }

        // load the dictionary
        File fi = new File(plistFilepath);

        if (!fi.exists())
        {
            Logger.log(5, "config file {} could not be located", plistFilepath);
        }

        Logger.log(2, "config file {} created, read", plistFilepath);

        try
        {
            plistDict = (NSDictionary) PropertyListParser.parse(new File(plistFilepath));
        }
        catch (IOException | PropertyListFormatException | ParserConfigurationException | ParseException | SAXException e)
        {
            plistDict = new NSDictionary(); //avoid exception
            Logger.log(5, "Property file parsing error", e);
        }
    }

    public void initializeInstance(HashMap hashDict, String plistFilename)
    {
        NSDictionary nsDictionary = new NSDictionary();
        Object obj = null;

        // Each key is turned into a string and each value is converted with NSObject.wrap, so
        // values must be of a kind that wrap accepts.
        for (Object key : hashDict.keySet())
        {
            obj  = hashDict.get(key);
            nsDictionary.put(key.toString(), NSObject.wrap(obj));
        }
        initializeInstance(nsDictionary, plistFilename);
    }

    public String getPlistFilepath()
    {
        return plistFilepath;
    }

    public NSObject getPlistValueForKey(String key)
    {
        // Returns null when the key is absent.
        return plistDict.objectForKey(key);
    }

    public String getPlistStringValueForKey(String key)
    {
        // The key must exist, because the looked-up object is dereferenced directly.
        return plistDict.objectForKey(key).toString();
    }

    public void save()
    {

        try
        {
            // Writes to the path stored by the last load or initialization, replacing the file's
            // previous content.
            PropertyListParser.saveAsXML(plistDict, new File(plistFilepath));
        }
        catch (IOException e)
        {
            Logger.log(5, "error writing plist file", e);
        }
    }

    public boolean setPlistValueForKey_object(String key, Object obj)
    {

        // Only existing keys may be changed; a new key is refused with false so the dictionary's
        // key set stays as loaded.
        if (plistDict.get(key) == null )
        {
            Logger.log(5, "did not set key {} to a new value {}, the key does not exist in dictionary yet", key, obj);
            return false;
        }
        plistDict.put(key, obj );

        // debug the value
        Logger.log(2, "new object value: {} set for key {}", plistDict.get(key), key);
        return true;
    }

    public boolean deleteBackingFile()
    {
        // Removes the file at the stored path; the in-memory dictionary is left as it is.
        return FileMgr.rmFileIfExists(getPlistFilepath());
    }

    @Override
    public String toString()
    {
        return dictionaryToString();
    }

    public NSDictionary getPlistDict()
    {
        return plistDict;
    }

    protected String dictionaryToString()
    {
        String reply = "";
        if (null != plistDict)
        {
            for (Map.Entry<String, NSObject> entry : plistDict.entrySet())
            {
                // The separator goes before every entry except the first, giving text like a=1,
                // b=2.
                if (!TextUtils.isEmpty(reply))
                {
                    reply += ", ";
                }
                reply += entry.getKey() + "=" + entry.getValue();
            }
        }

        return reply;
    }

}
