/*
 * Stand-in for the pjsip pjsua2 Java binding (SWIG over a native library that no package registry
 * serves): only the members the app calls. How the stand-in behaves is described in Endpoint.
 */
package org.pjsip.pjsua2;

/** Settings handed to Endpoint.libInit. */
public class EpConfig {
    private final LogConfig mLogConfig = new LogConfig();

    public LogConfig getLogConfig() {
        return mLogConfig;
    }
}
