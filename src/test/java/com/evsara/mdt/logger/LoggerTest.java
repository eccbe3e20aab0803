/*
 * Tests the logger under Robolectric. One test loads the app's logback.xml, logs and rolls, then
 * expects a gzipped archive holding the line with its context prefix. The other expects a level
 * set for 30 days to survive an expiry check.
 */
package com.evsara.mdt.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evsara.mdt.MdtTestSystem;
import com.evsara.mdt.config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoggerTest {

    private final LoggerContext logback = (LoggerContext) LoggerFactory.getILoggerFactory();

    /**
     * Clears the config-file property before resetting and re-running auto-configuration;
     * otherwise autoConfig would load the asset file again for later tests.
     */
    @After
    public void restoreDefaultLogging() throws Exception {
        java.lang.System.clearProperty(ContextInitializer.CONFIG_FILE_PROPERTY);
        logback.reset();
        new ContextInitializer(logback).autoConfig();
    }

    @Test
    public void aRolledLogLandsGzippedInTheArchiveFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // as on a device, where the backend finds assets/logback.xml by itself
        java.lang.System.setProperty(ContextInitializer.CONFIG_FILE_PROPERTY, "src/main/assets/logback.xml");
        logback.reset();
        new ContextInitializer(logback).autoConfig();
        com.evsara.mdt.logger.LoggerContext.setLogContext("[dvn=test][pin=12345678]");

        Logger.log(Logger.error, "line to archive {}", 42);
        Logger.rollLogFile();

        File archived = new File(context.getFilesDir(), "logs/archived");
        String[] names = {};
        // The archive may appear only after a delay, so this polls up to 100 times at 50 ms, about
        // 5 s, until the folder holds exactly one log.gz file. list() gives null while the folder
        // is missing, and the last names are kept.
        for (int i = 0; i < 100 && !(names.length == 1 && names[0].endsWith("log.gz")); i++) {
            Thread.sleep(50);
            String[] found = archived.list();
            names = found == null ? names : found;
        }
        assertEquals(1, names.length);
        assertTrue(names[0], names[0].endsWith("log.gz"));
        try (InputStream in = new GZIPInputStream(new FileInputStream(new File(archived, names[0])))) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The context string set above must come first, followed by the message with {}
            // replaced by 42.
            assertTrue(text, text.contains("[dvn=test][pin=12345678] line to archive 42"));
        }
    }

    @Test
    public void aLevelSetForThirtyDaysStaysInForce() {
        MdtTestSystem.start();
        Logger.setDefaultLogLevel(Logger.info);
        // 30 * 24 * 3600 is 2,592,000 seconds, so the expiry check just after cannot end it and
        // warn must stay current.
        Logger.setLogLevel_withExpirationInSecs(Logger.warn, 30 * 24 * 3600);
        try {
            Logger.expireCurrentLogLevelIfApplicable();
            assertEquals(Logger.warn, AppConfig.getInstance().getCurrentLogLevel());
        } finally {
            Logger.setLogLevel_withExpirationInSecs(Logger.info, 0);
        }
    }
}
