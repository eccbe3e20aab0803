/*
 * Static wrapper around one SLF4J logger that drops messages below a process-wide minimum level
 * and maps the five numeric levels to the matching SLF4J calls. setLogLevel changes that minimum
 * for a limited time and mirrors it into AppConfig. expireCurrentLogLevelIfApplicable, which must
 * be called repeatedly from elsewhere, restores the default once the deadline has passed. The
 * token setters build a bracketed device and test string and hand it to LoggerContext, and
 * rollLogFile forwards to the rolling policy.
 */
package com.evsara.mdt.logger;

import com.evsara.mdt.config.AppConfig;

import java.util.Date;

import org.slf4j.LoggerFactory;

public class Logger {    
    /**
     * Levels are ordered so that log() can filter with a single >= comparison against logLevel.
     */
    public static final int trace = 1;
    public static final int debug = 2;
    public static final int info = 3;
    public static final int warn = 4;
    public static final int error = 5;
    
    /**
     * Sets only the level that expiry reverts to; the active level stays unchanged until
     * expireCurrentLogLevelIfApplicable resets it.
     */
    public static void setDefaultLogLevel(int level) {
        defaultLogLevel = level;
    }
    public static void setLogLevel(int level){
        setLogLevel_withExpirationInSecs(level, 60*60); // 1 hour
    }

    public static void setLogLevel_withExpirationInSecs(int level, int expirationForThisLogSetting)
    {
        // Multiplying by 1000L keeps the millisecond arithmetic in long, so large second counts
        // cannot overflow int; 3600 puts the deadline 3,600,000 ms ahead. Zero or a negative value
        // means no deadline, so the level stays until it is changed again.
        if (expirationForThisLogSetting > 0)
            expirationDateForCurrentLogLevel = new Date(new Date().getTime() + (expirationForThisLogSetting*1000L));
        else
            expirationDateForCurrentLogLevel = null;
        // This is logged before logLevel changes, so the old level decides whether the line
        // appears.
        log(info, "setting new log level:{} with expiration date:{}, current date {}", level, expirationDateForCurrentLogLevel, new Date());
        logLevel = level;
        AppConfig.getInstance().setCurrentLogLevel(level);
        AppConfig.getInstance().setCurrentLogLevelDurationInSecs(expirationForThisLogSetting);
    }
    
    public static void expireCurrentLogLevelIfApplicable() 
    {
        // All three checks must hold: the active level differs from the default, a deadline
        // exists, and that deadline is already past. The deadline is not cleared afterwards, but
        // once the levels match, the first check stops the reset from repeating.
        if (defaultLogLevel != logLevel && expirationDateForCurrentLogLevel != null && expirationDateForCurrentLogLevel.before(new Date()))
        {
            int temp = logLevel;
            logLevel = defaultLogLevel;
            AppConfig.getInstance().setCurrentLogLevel(logLevel);
            // A duration of 0 in AppConfig matches the no-deadline case of
            // setLogLevel_withExpirationInSecs.
            AppConfig.getInstance().setCurrentLogLevelDurationInSecs(0);
            log(info, "resetting log level:{} to default level:{}, current date:{}", temp, defaultLogLevel, new Date());
        }
    }
    public static void setTestLoggingTokens_pin(String pin)
    {
       LoggerContext.setLogContext(String.format("[dvn=%s][pin=%s]", com.evsara.mdt.system.System.getDeviceName(), pin));
    }
    public static void setTestLoggingTokens_testId_pin(String accountCode, String testId, String pin)
    {
       LoggerContext.setLogContext(String.format("[dvn=%s][ac=%s][tid=%s][pin=%s]", com.evsara.mdt.system.System.getDeviceName(), accountCode, testId, pin));
    }
    
    public static void setTestLoggingTokens_With_deviceUUID()
    {
        // Zeros fill the account, test id and pin slots, so the string keeps the same four-token
        // shape.
        LoggerContext.setLogContext(String.format("[dvn=%s][ac=%s][tid=%s][pin=%s]", com.evsara.mdt.system.System.getDeviceName(), 0, 0, 0));
    }
    
    public static void resetTestLoggingTokens()
    {
       LoggerContext.setLogContext(String.format("[dvn=%s]", com.evsara.mdt.system.System.getDeviceName()));
    }
    
    public static void rollLogFile()
    {
        CustomTriggerAndSizeAndTimeBasedRollingPolicy.rolloverLogFile();
    }
    
    public static void log(int level, String str) {
        // A dummy argument routes the call through the varargs overload; SLF4J ignores it when str
        // has no placeholders.
        Logger.log(level, str, new Object());
    }
    
    public static void log(int level, String pattern, Object ... varArgs) {
        
        
        if (level >= logLevel) {
            // A level that passes the filter but lies outside 1 to 5 matches no case and is
            // dropped.
            switch (level) {
            case trace:
                logger.trace(pattern, varArgs);
                break;
            case debug:
                logger.debug(pattern, varArgs);
                break;
            case info:
                logger.info(pattern, varArgs);
                break;
            case warn:
                logger.warn(pattern, varArgs);
                break;
            case error:
                logger.error(pattern, varArgs);
                break;                
            }
        }
    }
    
    private static org.slf4j.Logger logger = LoggerFactory.getLogger(Logger.class);
    /**
     * Stays 0 until setDefaultLogLevel runs, so an expiry before then lowers the filter below
     * every level.
     */
    private static int defaultLogLevel;
    private static Date expirationDateForCurrentLogLevel = null;
    private static Logger mdtLogger = null;
    private static String testAuthTokens = null;
    /**
     * The active minimum; it starts at info, so trace and debug messages are dropped until it is
     * lowered.
     */
    private static int logLevel = info;
}
