/*
 * Stand-in for the pjsip pjsua2 Java binding (SWIG over a native library that no package registry
 * serves): only the members the app calls. How the stand-in behaves is described in Endpoint.
 */
package org.pjsip.pjsua2;

/** One line of the SIP stack's log, handed to the LogWriter installed through EpConfig. */
public class LogEntry {
    private final String mMsg;

    LogEntry(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
