/*
 * Converts locales to and from short language codes through two fixed tables, and substitutes
 * |bundle.key| tags in text with values from a properties bundle. replaceLabels turns a directory
 * path or jar: URL into a temporary URLClassLoader and loads the bundle through UTF8Control. It
 * then clears that loader's cached bundles and closes it before scanning the tags with
 * LabelPattern. findTemplateRoot walks up parent directories to find the folder that holds a named
 * properties file.
 */
package com.telnoria.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class LabelUtils {

    private static final Logger logger = Logger.getLogger(LabelUtils.class);

    /**
     * Group 1 keeps the pipes, e.g. "|msgs.title|"; the dotted name inside has at least one
     * character.
     */
    private static final Pattern LabelPattern = Pattern.compile("(\\|[\\w\\.]+\\|)");

    /**
     * Matching uses the language prefix of toString(). Null and any unlisted language give "ENG".
     */
    public static String localeToDBString(Locale targetLocale) {
        // Default to English if there's a null target locale
        if (targetLocale == null) {
            return "ENG";
        }

        // European character sets
        if (targetLocale.toString().startsWith("en")) {
            return "ENG";
        }

        // Chinese, Simplified
        if (targetLocale.toString().startsWith("zh")) {
            return "*CS";
        }

        if (targetLocale.toString().startsWith("ja")) {
            return "JPN";
        }

        if (targetLocale.toString().startsWith("ko")) {
            return "KKN";
        }

        if (targetLocale.toString().startsWith("ar")) {
            return "*AR";
        }

        if (targetLocale.toString().startsWith("ru")) {
            return "RUS";
        }

        if (targetLocale.toString().startsWith("es")) {
            return "SPN";
        }

        if (targetLocale.toString().startsWith("fr")) {
            return "FRN";
        }

        else {
            return "ENG";
        }
    }

    /**
     * Null and unknown codes map to en_US.
     */
    public static Locale dbStringToLocale(String dbString) {
        // Each code maps back to one fixed country, so Locale.CANADA_FRENCH becomes "FRN" above
        // and comes back here as fr_FR.
        if (dbString == null) {
            return new Locale("en", "US");
        }
        // European character sets
        if (dbString.equals("ENG")) {
            return new Locale("en", "US");
        }
        // Chinese, Simplified
        if (dbString.equals("*CS")) {
            return new Locale("zh", "CN");
        }

        if (dbString.equals("JPN")) {
            return new Locale("ja", "JP");
        }

        if (dbString.equals("KKN")) {
            return new Locale("ko", "KR");
        }

        if (dbString.equals("*AR")) {
            return new Locale("ar", "SA");
        }

        if (dbString.equals("RUS")) {
            return new Locale("ru", "RU");
        }

        if (dbString.equals("SPN")) {
            return new Locale("es", "ES");
        }

        if (dbString.equals("FRN")) {
            return new Locale("fr", "FR");
        }

        else {
            return new Locale("en", "US");
        }
    }

    /**
     * This method will replace any |label.key| or |bundle.label.key| tags found in a message
     * string with the appropriate message from the specified properties files in the desired locale.
     * Tags naming a different bundle are left unchanged.
     * 
     * @param propertyName message containing the label tags
     * @param propertyLocation directory (or jar: URL) in which properties files can be found
     * @param propertiesPath base name of the properties bundle
     * @param desiredLocale locale of the bundle to load
     * @return the message with its labels replaced
     */
    public static String replaceLabels(String propertyName, String propertyLocation, String propertiesPath, Locale desiredLocale) {
        URL cpURL = null;
        try {
            // A jar: location is used as a URL as it stands; any other string is treated as a file
            // system path.
            if (propertyLocation.startsWith("jar:")) cpURL = new URL(propertyLocation);
            else cpURL = new File(propertyLocation).toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid property location: " + propertyLocation, e);
        }

        URL[] urls = {cpURL};
        // The system class loader is the parent, so the bundle name can also resolve through the
        // application classpath.
        URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getSystemClassLoader());
        ResourceBundle bundle;
        try {
            // UTF8Control is an inner class, so a LabelUtils instance is built only to own it;
            // getBundle throws MissingResourceException if no bundle is found.
            bundle = ResourceBundle.getBundle(propertiesPath, desiredLocale, loader,
                            (new LabelUtils()).new UTF8Control());
        } finally {
            // Runs even when getBundle throws, so the bundle cache does not keep entries for this
            // loader; the bundle already returned has been read fully into memory.
            ResourceBundle.clearCache(loader);
            try {
                loader.close();
            } catch (IOException e) {
                logger.warn("Unable to close class loader for " + propertyLocation, e);
            }
        }
        StringBuffer sb = new StringBuffer();
        Matcher m = LabelPattern.matcher(propertyName);

        while (m.find()) {
            if (!Functions.empty(m.group(1).replaceAll("\\|", ""))) {
                String[] bundles = m.group(1).replaceAll("\\|", "").split("\\.");
                String bundleName = null;
                String propertyKey = null;

                // A single-segment tag such as "|title|" has no bundle name and is always looked
                // up in the loaded bundle.
                if (bundles.length < 2) {
                    logger.error("No bundle for message label " + bundles[0]);
                    propertyKey = bundles[0];
                } else if (bundles.length > 2) {
                    for (int i = 0; i < bundles.length; i++) {
                        if (i == 0) {
                            bundleName = bundles[i];
                        } else if (propertyKey == null) {
                            propertyKey = bundles[i];
                        } else {
                            propertyKey += "." + bundles[i];
                        }
                    }
                } else {
                    bundleName = bundles[0];
                    propertyKey = bundles[1];
                }
                // A tag that is skipped here stays in the text, because the next appendReplacement
                // or appendTail copies it along with the surrounding characters; getString throws
                // MissingResourceException for an absent key.
                if (bundleName == null || bundleName.equals(propertiesPath)) {
                    m.appendReplacement(sb, Matcher.quoteReplacement(bundle.getString(propertyKey).trim()));
                }
            }
        }

        // Copies the text after the last replaced tag, including any skipped tags.
        m.appendTail(sb);

        return (sb.length() > 0) ? sb.toString() : propertyName;
    }

    /**
     * Returns the first directory, starting at rootFile and moving up through its parents, that
     * contains propertiesPath + ".properties", or null after the file system root; /a/b/c with the
     * file in /a returns /a.
     */
    public static File findTemplateRoot(File rootFile, String propertiesPath) {
        File propFile = new File(rootFile, propertiesPath + ".properties");

        if (propFile.exists()) {
            return rootFile;
        }

        if (rootFile.getParentFile() != null) {
            return findTemplateRoot(rootFile.getParentFile(), propertiesPath);
        }

        return null;
    }

    /**
     * Reads each properties resource as UTF-8 text. The format argument is not checked, so
     * whatever format ResourceBundle asks for, the .properties resource is the one loaded.
     */
    protected class UTF8Control extends ResourceBundle.Control {
        @Override
        public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
                        throws IllegalAccessException, InstantiationException, IOException
        {
            String bundleName = toBundleName(baseName, locale);
            String resourceName = toResourceName(bundleName, "properties");

            PropertyResourceBundle bundle = null;
            InputStream stream = null;

            // On reload, connection caching is turned off so a changed file is read again; a
            // missing resource leaves stream null.
            if (reload) {
                URL url = loader.getResource(resourceName);
                if (url != null) {
                    URLConnection connection = url.openConnection();
                    if (connection != null) {
                        connection.setUseCaches(false);
                        stream = connection.getInputStream();
                    }
                }
            } else {
                stream = loader.getResourceAsStream(resourceName);
            }

            if (stream != null) {
                try {
                    bundle = new PropertyResourceBundle(new InputStreamReader(stream, "UTF-8"));
                } finally {
                    stream.close();
                }
            }

            // Returning null lets ResourceBundle go on to the next candidate locale.
            return bundle;
        }
    }
}
