/*
 * Stand-in for the pjsip pjsua2 Java binding (SWIG over a native library that no package registry
 * serves): only the members the app calls. How the stand-in behaves is described in Endpoint.
 */
package org.pjsip.pjsua2;

/** Logging settings of the endpoint. */
public class LogConfig {
    private LogWriter mWriter;

    public void setWriter(LogWriter writer) {
        mWriter = writer;
    }

    public LogWriter getWriter() {
        return mWriter;
    }
}
