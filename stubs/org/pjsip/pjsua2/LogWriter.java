/*
 * Stand-in for the pjsip pjsua2 Java binding (SWIG over a native library that no package registry
 * serves): only the members the app calls. How the stand-in behaves is described in Endpoint.
 */
package org.pjsip.pjsua2;

/** Receiver of the SIP stack's log lines; the app subclasses it. */
public abstract class LogWriter {
    public abstract void write(LogEntry entry);
}
