/*
 * String helpers: parse unsigned decimal text with a fallback, list an object's fields via
 * reflection, replace HTML tags with spaces, and test a prefix without regard to case.
 */
package com.evsara.mdt.utils;

import com.evsara.mdt.logger.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class StringUtils {

    /**
     *
     * @param curString    input string
     * @param defaultValue predefined default value in case given string cannot be converted to int
     * @return converted integer or default value if any issue detected
     */
    public static int evaulate2intWithDefaultValue(String curString , int defaultValue)
    {
        if (curString != null && curString.length() > 0)
        {
            char[] curSequence = curString.toCharArray();

            try 
            {
                // Only digits are accepted, so signs, spaces and decimal points such as in -5, +5
                // or 1.5 all give the default.
                for (char c : curSequence)
                {
                    if (!Character.isDigit(c))
                    {
                        return defaultValue;
                    }
                }

                // Digit strings beyond int range, such as 9999999999, throw NumberFormatException
                // here and also give the default.
                return Integer.parseInt(curString);
            }
            catch(NumberFormatException e)
            {
                // value out of int range
                return defaultValue;
            }
        }

        return defaultValue;
    }

    public static String getObjectToString(Class classObject, Object instance)
    {
        StringBuilder result = new StringBuilder();

        // getDeclaredFields covers only fields declared in that class, not inherited ones.
        Field[] declaredFields = classObject.getDeclaredFields();
        for( Field field : declaredFields) {
            // Making the field accessible lets private fields be read as well.
            field.setAccessible(true);
            if(!Modifier.isStatic(field.getModifiers())) {
                try {
                    // Each field adds name:value followed by a space, so a non-empty result ends
                    // with a space.
                    result.append(field.getName() + ":"+ field.get(instance) + " ");
                } catch (IllegalAccessException iae) {
                    Logger.log(5, "exception:{}",  iae.getMessage());
                }
            }
        }

        return result.toString();
    }

    public static String removeHTMLTagsFromString(String str){
        // Each tag becomes one space, so <b>hi</b> turns into " hi ".
        return str.replaceAll("<[^>]+>"," ");
    }

    public static boolean startsWithIgnoreCase(String string, String prefix) {
        return startsWith(string, prefix, true);
    }

    private static boolean startsWith(String string, String prefix, boolean ignoreCase) {
        // Two nulls count as a match, and a null on only one side never does.
        if ((string == null) && (prefix == null)) {
            return true;
        } else if ((string == null) || (prefix == null)) {
            return false;
        } else if (prefix.length() > string.length()) {
            return false;
        }
        // Compares only the first prefix.length() characters, which the length check above
        // guarantees exist.
        return string.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }
}
