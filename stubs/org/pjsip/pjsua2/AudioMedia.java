/*
 * Stand-in for the pjsip pjsua2 Java binding (SWIG over a native library that no package registry
 * serves): only the members the app calls. How the stand-in behaves is described in Endpoint.
 */
package org.pjsip.pjsua2;

/**
 * An audio port of the conference bridge: a call's audio stream or a sound device. The stand-in
 * carries no audio, so links and levels are accepted and have no effect.
 */
public class AudioMedia extends Media {

    public static AudioMedia typecastFromMedia(Media media) {
        return (AudioMedia) media;
    }

    public void startTransmit(AudioMedia sink) throws Exception {
    }

    public void stopTransmit(AudioMedia sink) throws Exception {
    }

    public void adjustRxLevel(float level) throws Exception {
    }

    public void adjustTxLevel(float level) throws Exception {
    }
}
