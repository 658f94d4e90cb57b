/*
 * Stand-in for the pjsip pjsua2 Java binding (SWIG over a native library that no package registry
 * serves): only the members the app calls, and no audio.
 *
 * Callbacks: a real stack calls Account.onRegState/onIncomingCall and Call.onCallState/
 * onCallMediaState from its own worker thread. The stand-in posts them, in order, to the main
 * Looper (under Robolectric they run when the test idles the main looper, so runs are
 * deterministic); with no main Looper (a plain JVM) they run at once, ignoring delays. Callbacks
 * still pending when the library is destroyed are dropped.
 *
 * The far end (the SIP server and the called party), as the stand-in plays it:
 * - registration: 200 OK for the requested 300 s when the account has a user name and a secret,
 *   else 401 Unauthorized;
 * - an outgoing call: CALLING; then, after Call.FAR_END_REPLY_DELAY_MS (the far end's reply), if
 *   the user part of the URI is shorter than 3 characters (a number no dial plan can route),
 *   DISCONNECTED with 484 Address Incomplete; otherwise EARLY with 180 Ringing, and after
 *   Call.FAR_END_ANSWER_DELAY_MS CONNECTING (200), one ACTIVE audio stream, CONFIRMED (200);
 * - Account.farEndCalls(uri): a call comes in (onIncomingCall); answer() with 1xx gives EARLY, with
 *   200 CONNECTING, active audio and CONFIRMED, with 3xx-6xx DISCONNECTED;
 * - Call.farEndHangsUp(): DISCONNECTED (status kept once answered; 486 Busy Here for an outgoing call
 *   not yet answered, 487 Request Terminated for an incoming one);
 * - hangup(): DISCONNECTED with the given status (603 Decline when none); setHold/reinvite change
 *   the audio stream to LOCAL_HOLD/ACTIVE (onCallMediaState); DTMF digits (confirmed calls only)
 *   are accepted and written to the log; a transfer is logged and the transferred call ends.
 * A SIP URI must start with sip: or sips:, name a host, and use a transport (;transport=, udp by
 * default) created with transportCreate; otherwise the call fails with an Exception.
 */
package org.pjsip.pjsua2;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class Endpoint {
    /** The started library; pjsua has one per process. */
    private static Endpoint sInstance;

    private final AudDevManager mAudDevManager = new AudDevManager();
    private final Set<String> mTransports = new HashSet<>();
    private Thread mLibThread;
    private LogWriter mLogWriter;
    private int mNextCallId;

    public void libCreate() throws Exception {
        mLibThread = Thread.currentThread();
    }

    public void libInit(EpConfig cfg) throws Exception {
        if (mLibThread == null) {
            throw new Exception("libInit before libCreate");
        }
        mLogWriter = cfg.getLogConfig().getWriter();
    }

    public int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception {
        mTransports.add(type.mName);
        write("SIP " + type.mName + " transport created");
        return mTransports.size() - 1;
    }

    public void libStart() throws Exception {
        if (mLibThread == null) {
            throw new Exception("libStart before libCreate");
        }
        sInstance = this;
        write("pjsua started");
    }

    public void libDestroy() throws Exception {
        if (sInstance == this) {
            sInstance = null;
        }
        mLibThread = null;
        write("pjsua destroyed");
    }

    /** True on the thread that created the library (the only one the stand-in knows). */
    public boolean libIsThreadRegistered() {
        return mLibThread == Thread.currentThread();
    }

    public AudDevManager audDevManager() {
        return mAudDevManager;
    }

    static Endpoint running() throws Exception {
        if (sInstance == null) {
            throw new Exception("pjsua is not running");
        }
        return sInstance;
    }

    int nextCallId() {
        return mNextCallId++;
    }

    /**
     * Checks a SIP URI (optionally in angle brackets) and returns its user part ("" when it has
     * none).
     */
    String checkUri(String uri) throws Exception {
        String u = uri == null ? "" : uri.trim();
        if (u.startsWith("<") && u.endsWith(">")) {
            u = u.substring(1, u.length() - 1);
        }
        if (!u.startsWith("sip:") && !u.startsWith("sips:")) {
            throw new Exception("Invalid URI: " + uri);
        }
        String[] parts = u.substring(u.indexOf(':') + 1).split(";");
        String transport = "udp";
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].toLowerCase().startsWith("transport=")) {
                transport = parts[i].substring("transport=".length()).toLowerCase();
            }
        }
        int at = parts[0].indexOf('@');
        if (parts[0].substring(at + 1).isEmpty()) {
            throw new Exception("Invalid URI: " + uri);
        }
        if (!mTransports.contains(transport)) {
            throw new Exception("Unsupported transport: " + uri);
        }
        return at < 0 ? "" : parts[0].substring(0, at);
    }

    private void write(String msg) {
        if (mLogWriter != null) {
            mLogWriter.write(new LogEntry(msg));
        }
    }

    /** Writes a line to the running library's log. */
    static void log(String msg) {
        if (sInstance != null) {
            sInstance.write(msg);
        }
    }

    /** Delivers a callback as described at the top, unless the library has stopped by then. */
    static void deliver(final Runnable callback, long delayMs) {
        final Endpoint lib = sInstance;
        Runnable guarded = () -> {
            if (lib != null && sInstance == lib) {
                callback.run();
            }
        };
        Looper main = Looper.getMainLooper();
        if (main == null) {
            guarded.run();
        } else {
            new Handler(main).postDelayed(guarded, delayMs);
        }
    }
}
