/*
 * Common stop() contract that both the built-in and the RTSP camera sources implement.
 */
package camera.rtsp;

public interface CameraSource {
    void stop();
}
