/*
 * Keeps the latest test-token string and puts it into the SLF4J MDC under testLoginTokensString.
 * Because MDC values are per thread, setCurrentLogContext copies the stored string into the
 * calling thread's context, and one lock keeps the store and the put together.
 */
package com.evsara.mdt.logger;

import org.slf4j.MDC;

public class LoggerContext {
    public static void setLogContext(String logTokens) {
        synchronized(sentinel) {            
            MDC.put("testLoginTokensString", logTokens);
            testLoginTokensString = logTokens;
        }
    }
    
    public static void setCurrentLogContext() {
        synchronized(sentinel) {            
            MDC.put("testLoginTokensString", testLoginTokensString);
        }
    }
    
    private static final Object sentinel = new Object();
    /**
     * setCurrentLogContext uses this value until setLogContext first runs.
     */
    private static String testLoginTokensString = "[dvn=android][ac=0000][tid=0000][pin=0000]";
}
