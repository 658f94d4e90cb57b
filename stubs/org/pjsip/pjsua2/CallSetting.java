/*
 * Stand-in for the pjsip pjsua2 Java binding (SWIG over a native library that no package registry
 * serves): only the members the app calls. How the stand-in behaves is described in Endpoint.
 */
package org.pjsip.pjsua2;

/**
 * Call settings of a CallOpParam. The stand-in always offers one audio stream and no video, so
 * the media counts are accepted and ignored; the flags are read by Call.reinvite.
 */
public class CallSetting {
    private long mFlag;

    public void setAudioCount(long count) {
    }

    public void setVideoCount(long count) {
    }

    public void setFlag(long flag) {
        mFlag = flag;
    }

    public long getFlag() {
        return mFlag;
    }
}
