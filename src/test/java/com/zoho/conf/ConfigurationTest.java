/*
 * Tests Configuration as it behaves from inside a home folder's lib/conf.jar. loadFromHome builds
 * that jar from the compiled class, optionally writes conf/configuration.properties beside it,
 * then loads and initializes the class through an isolated loader. call then invokes the loaded
 * copy's static getters by reflection. Each test must run loadFromHome before call.
 */
package com.zoho.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each case packs the compiled class into a fresh {@code <home>/lib/conf.jar} and loads it there.
 */
public class ConfigurationTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by the latest loadFromHome; call reads it, so it is null until a test loads a home.
     */
    private Class<?> configuration;

    private void loadFromHome(String homeName, String properties) throws Exception
    {
        File jar = new File(tmp.newFolder(homeName, "lib"), "conf.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)))
        {
            out.putNextEntry(new JarEntry("com/zoho/conf/Configuration.class"));
            // Copies the bytes of the Configuration class built with these tests, so the jar holds
            // exactly the code under test.
            out.write(Files.readAllBytes(Paths.get(Configuration.class.getResource("Configuration.class").toURI())));
        }
        // A null argument leaves the conf folder absent, which is the case
        // homeWithoutConfFileGivesEveryDefault checks.
        if (properties != null)
        {
            Files.write(new File(tmp.newFolder(homeName, "conf"), "configuration.properties").toPath(), properties.getBytes());
        }
        // The null parent leaves only the bootstrap loader above this one, so Configuration
        // resolves from the jar and not from the test classpath.
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, null);
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        // Class.forName with true runs static initialization now, so the context loader points at
        // the jar while it runs, and the finally restores the previous loader even if
        // initialization throws.
        thread.setContextClassLoader(loader);
        try
        {
            configuration = Class.forName("com.zoho.conf.Configuration", true, loader);
        }
        finally
        {
            thread.setContextClassLoader(previous);
        }
    }

    private Object call(String name, Object... args) throws Exception
    {
        for (Method method : configuration.getMethods())
        {
            // Overloads are told apart by parameter count alone, for example getString(key)
            // against getString(key, default).
            if (method.getName().equals(name) && method.getParameterCount() == args.length)
            {
                try
                {
                    // The receiver is null because the getters are static, and boxed arguments
                    // such as 1L unbox to the primitive parameters.
                    return method.invoke(null, args);
                }
                catch (InvocationTargetException e)
                {
                    // Unwrapping lets assertThrows see the NumberFormatException itself rather
                    // than the reflective wrapper.
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void gettersReadPresentKeys() throws Exception
    {
        // "TrUe" must read as true and "yes" as false even when the fallback is "true".
        // 10737418240 exceeds the int range, so it is read only through getLong.
        loadFromHome("app", "name=Sample\nflag=TrUe\nother=yes\nport=8080\nsize=10737418240\n");
        assertEquals("Sample", call("getString", "name"));
        assertEquals("Sample", call("getString", "name", "fallback"));
        assertEquals(true, call("getBoolean", "flag"));
        assertEquals(false, call("getBoolean", "other", "true"));
        assertEquals(8080, call("getInteger", "port"));
        assertEquals(8080, call("getInteger", "port", 1));
        assertEquals(10737418240L, call("getLong", "size"));
        assertEquals(10737418240L, call("getLong", "size", 1L));
    }

    @Test
    public void missingKeysGiveDefaults() throws Exception
    {
        loadFromHome("app", "name=Sample\n");
        // Without a fallback, a missing key gives null, false, 0 or 0L.
        assertEquals(null, call("getString", "missing"));
        assertEquals("fallback", call("getString", "missing", "fallback"));
        assertEquals(false, call("getBoolean", "missing"));
        assertEquals(true, call("getBoolean", "missing", "TRUE"));
        assertEquals(0, call("getInteger", "missing"));
        assertEquals(7, call("getInteger", "missing", 7));
        assertEquals(0L, call("getLong", "missing"));
        assertEquals(9L, call("getLong", "missing", 9L));
    }

    @Test
    public void homeWithoutConfFileGivesEveryDefault() throws Exception
    {
        loadFromHome("app", null);
        assertEquals("fallback", call("getString", "name", "fallback"));
        assertEquals(true, call("getBoolean", "flag", "true"));
        assertEquals(7, call("getInteger", "port", 7));
        assertEquals(9L, call("getLong", "size", 9L));
    }

    @Test
    public void nonNumericValuesThrow() throws Exception
    {
        // The key is present, so getLong's fallback of 1L is not used and the parse failure
        // surfaces.
        loadFromHome("app", "port=eighty\n");
        assertThrows(NumberFormatException.class, () -> call("getInteger", "port"));
        assertThrows(NumberFormatException.class, () -> call("getLong", "port", 1L));
    }

    @Test
    public void classOutsideLibConfJarGivesDefaults()
    {
        // Loaded here from target/classes, where no lib/conf.jar is found.
        assertEquals("fallback", Configuration.getString("name", "fallback"));
    }

    @Test
    public void homeWithSpacePlusAndNonAsciiLettersIsFound() throws Exception
    {
        // The home name mixes spaces, plus signs and non-ASCII letters, whose form in a file URL
        // differs from the plain path, yet the properties must still be found.
        loadFromHome("c++ a+b \u914d\u7f6e", "name=Sample\n");
        assertEquals("Sample", call("getString", "name"));
    }
}
