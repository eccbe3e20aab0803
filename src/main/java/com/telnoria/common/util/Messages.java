/*
 * Looks up a key in a named ResourceBundle and fills its MessageFormat placeholders. Every
 * overload funnels into the four-argument get, and a null locale means the JVM default locale.
 * main prints sample lookups that exercise the overloads.
 */
package com.telnoria.common.util;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class Messages {

  private static final Logger logger = Logger.getLogger(Messages.class);
  
  public static void main(String[] args) {
    String[] replacements = new String[] {"firstSub", "secondSub"};
    
    System.out.println(Messages.get("com.telnoria.common.resources.test", 
                                    "my.test1", replacements, null));
    System.out.println(Messages.get("com.telnoria.common.resources.test", 
                                    "my.test2", replacements, null));
    System.out.println(Messages.get("com.telnoria.common.resources.test", 
                                    "my.test3", replacements, null));
    System.out.println(Messages.get("com.telnoria.common.resources.test", 
                                    "my.test1", replacements));
    System.out.println(Messages.get("com.telnoria.common.resources.test", 
                                    "my.test1"));
    System.out.println(Messages.get("com.telnoria.common.resources.test", 
                                    "my.test1", "${my.test2}"));
  }

  /**
   * With replacements {"firstSub","secondSub"}, a message "{0} and {1}" becomes "firstSub and
   * secondSub"; when replacements is null or too short, MessageFormat leaves the unfilled
   * placeholders as literal "{n}" text.
   */
  public static final String get(String bundle, String key, String[] replacements, Locale locale) {
    if (logger.isTraceEnabled()) {
      logger.trace("Retrieving message " + key + " with replacements " + 
                   Arrays.toString(replacements) + " for locale " + locale + 
                   " from bundle " + bundle);
    }
    
    if (locale == null) {
      // A missing bundle or key throws MissingResourceException to the caller.
      return MessageFormat.format(ResourceBundle.getBundle(bundle).getString(key), (Object[]) replacements);      
    }
    
    return MessageFormat.format(ResourceBundle.getBundle(bundle, locale).getString(key), (Object[]) replacements);
  }

  
  public static final String get(String bundle, String key, String[] replacements) {
    return get(bundle, key, replacements, null);
  }
  
  

  public static final String get(String bundle, String key, String replacement, Locale locale) {
    // The single value is wrapped in a one-element array, so only {0} is filled.
    return get(bundle, key, new String[] {replacement}, locale);
  }
  
  
  public static final String get(String bundle, String key, String replacement) {
    return get(bundle, key, new String[] {replacement}, null);
  }
  
  
  
  
  
  public static final String get(String bundle, String key, Locale locale) {
    // The cast selects the array overload; a bare null would be ambiguous with the single-String
    // overload.
    return get(bundle, key, (String[])null, locale);
  }
  
  
  public static final String get(String bundle, String key) {
    return get(bundle, key, (String[])null, null);
  }
  
  
  
}
