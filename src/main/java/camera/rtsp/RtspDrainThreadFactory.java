/*
 * Gives the RTSP capturer's single drain thread the name "RtspNativeDrain".
 */
package camera.rtsp;

import java.util.concurrent.ThreadFactory;

public final class RtspDrainThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable r) {
        return new Thread(r, "RtspNativeDrain");
    }
}
