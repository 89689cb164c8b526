/* Stand-in for org.webrtc.MediaStreamTrack of the WebRTC Android SDK: a local track and its enabled flag. */
package org.webrtc;

public abstract class MediaStreamTrack {
    public enum MediaType { MEDIA_TYPE_AUDIO, MEDIA_TYPE_VIDEO }

    final String id;
    private volatile boolean enabled = true;
    private volatile boolean disposed;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public abstract String kind();

    boolean isEnabled() { return enabled; }

    public boolean setEnabled(boolean enable) {
        checkNotDisposed();
        enabled = enable;
        return true;
    }

    public void dispose() {
        // Only sets the flag; the library's dispose also frees the native track.
        disposed = true;
    }

    void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("MediaStreamTrack " + id + " has been disposed");
    }

    MediaType mediaType() {
        return "video".equals(kind()) ? MediaType.MEDIA_TYPE_VIDEO : MediaType.MEDIA_TYPE_AUDIO;
    }
}
