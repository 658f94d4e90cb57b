/*
 * Stand-in for the pjsip pjsua2 Java binding (SWIG over a native library that no package registry
 * serves): only the members the app calls. How the stand-in behaves is described in Endpoint.
 */
package org.pjsip.pjsua2;

/** The sound devices: the microphone (capture) and the speaker (playback) ports. */
public class AudDevManager {
    private final AudioMedia mCapture = new AudioMedia();
    private final AudioMedia mPlayback = new AudioMedia();

    public AudioMedia getCaptureDevMedia() throws Exception {
        return mCapture;
    }

    public AudioMedia getPlaybackDevMedia() throws Exception {
        return mPlayback;
    }
}
