/*
 * Settings are read once, when this class is first initialized, from conf/configuration.properties
 * under a home directory derived from the location of the jar holding this class, and are served
 * through static typed getters. The static block asks getServerHome for that directory, logs and
 * swallows any failure, and loads the file only when both the directory and the file exist;
 * otherwise every getter sees an empty table. Getters only read the shared Properties and never
 * reload it.
 */
package com.zoho.conf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Configuration {
    private static Properties confProps = new Properties();

    private static final String                 PROP_FILE   = "configuration.properties";

    private static final Logger                 LOGGER      = Logger.getLogger(Configuration.class.getName());
    static
    {
        File serverHome = null;
        try
        {
            serverHome = getServerHome();
        }
        catch (URISyntaxException e)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while finding out the classloader path:", e);
        }
        catch (UnsupportedEncodingException e)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while decoding the server home path:", e);
        }
        catch (RuntimeException e)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while finding out the server home:", e);
        }

        // When serverHome is null this still builds a File, but the check below stops it from
        // being used.
        File confFile = new File(serverHome, "/conf/" + PROP_FILE);
        // A missing home or file is not an error; the properties stay empty.
        if (serverHome != null && confFile.exists())
        {
            FileInputStream fis = null;
            try
            {
                fis = new FileInputStream(confFile);
                confProps.load(fis);
            }
            catch (Exception e)
            {
                LOGGER.log(Level.SEVERE, "Exception while loading properties from " + PROP_FILE, e);
            }
            finally
            {
                try
                {
                    if (fis != null)
                    {
                        fis.close();
                    }
                }
                catch (IOException e)
                {
                    LOGGER.log(Level.SEVERE, "Exception while closing the input stream ", e);
                }
            }
        }
    }

    private static File getServerHome() throws URISyntaxException, UnsupportedEncodingException
    {
        // locates the jar holding this class and takes the directory above its lib/ folder
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        // The system property load.resource can change which resource is looked up; if none is
        // found the null URL makes toURI throw, which the static block catches as a
        // RuntimeException.
        URL ceMainClassJarURL = classLoader.getResource(System.getProperty("load.resource", "com/zoho/conf/Configuration.class"));

        URI ceMainClassJarURI = ceMainClassJarURL.toURI();
        String ceMainClassFileString = ceMainClassJarURI.getRawSchemeSpecificPart();
        // For a jar: URL the scheme-specific part is itself a file: URI, so it is parsed again to
        // reach the path inside the jar.
        URI ceMainClassFileURI = URI.create(ceMainClassFileString);

        // The raw path keeps percent escapes so they are decoded exactly once below; a '+' is
        // escaped first, as URLDecoder would otherwise turn it into a space.
        String confClassPath = ceMainClassFileURI.getRawPath();
        int libIndex = confClassPath.lastIndexOf("/lib/conf.jar!/com/zoho/conf/Configuration.class");
        // Example: /opt/app/lib/conf.jar!/com/zoho/conf/Configuration.class yields /opt/app; if
        // the marker is absent, lastIndexOf gives -1, substring throws, and the home stays null.
        String serverHome = confClassPath.substring(0, libIndex);
        // to handle space and Chinese characters
        String decodedServerHome = URLDecoder.decode(serverHome.replace("+", "%2B"), "UTF-8");
        return new File(decodedServerHome);
    }

    public static String getString(String key)
    {
        return confProps.getProperty(key);
    }

    public static String getString(String key, String defaultValue)
    {
        return confProps.getProperty(key, defaultValue);
    }

    public static boolean getBoolean(String key)
    {
        // A missing key yields false, since Boolean.parseBoolean accepts only a case-insensitive
        // "true".
        return getBoolean(key, null);
    }

    public static boolean getBoolean(String key, String defaultValue)
    {
        String value = confProps.getProperty(key,defaultValue);
        return Boolean.parseBoolean(value);
    }

    public static int getInteger(String key)
    {
        // A missing key yields 0.
        return getInteger(key, 0);
    }

    public static int getInteger(String key, int defaultValue)
    {
        // The default is passed as its decimal text, so 30 becomes "30" and parses back to 30; a
        // stored non-numeric value throws NumberFormatException.
        String value = confProps.getProperty(key,defaultValue + "");
        return value != null ? Integer.parseInt(value) : defaultValue;
    }
    
    public static long getLong(String key)
    {
        return getLong(key, 0);
    }
    
    public static long getLong(String key, long defaultValue)
    {
        String value = confProps.getProperty(key,defaultValue+"");
        // As in getInteger, the default round-trips through text and a malformed stored value
        // throws NumberFormatException.
        return value != null ? Long.parseLong(value) : defaultValue;
    }

}
