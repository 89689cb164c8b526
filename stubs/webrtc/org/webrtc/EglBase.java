/*
 * Stand-in for org.webrtc.EglBase of the WebRTC Android SDK, whose EGL work is native code that
 * cannot load on the JVM. It holds one context object that renderers and codec factories share;
 * nothing is drawn with it.
 */
package org.webrtc;

public class EglBase {
    /** The shared context handed to renderers, texture helpers and codec factories. */
    public static class Context {
        Context() {}
    }

    private final Context context = new Context();
    private volatile boolean released;

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        if (released) throw new IllegalStateException("EglBase has been released");
        return context;
    }

    public void release() {
        released = true;
    }
}
