/*
 * Stand-in for org.webrtc.Camera2Enumerator of the WebRTC Android SDK: lists the cameras Android's
 * CameraManager holds (on Robolectric, those its ShadowCameraManager was given) and their facing.
 */
package org.webrtc;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

public class Camera2Enumerator {
    private final CameraManager cameraManager;

    public Camera2Enumerator(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /** Empty when the camera service cannot be read. */
    public String[] getDeviceNames() {
        try {
            return cameraManager.getCameraIdList();
        } catch (Exception e) {
            return new String[0];
        }
    }

    public boolean isFrontFacing(String deviceName) {
        try {
            Integer facing = cameraManager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING);
            return facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
        } catch (Exception e) {
            return false;
        }
    }

    /** The YUV_420_888 output sizes of the camera's stream configuration map; empty when it has none. */
    static Size[] outputSizes(CameraManager cameraManager, String deviceName) throws Exception {
        StreamConfigurationMap map = cameraManager.getCameraCharacteristics(deviceName)
            .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = map != null ? map.getOutputSizes(ImageFormat.YUV_420_888) : null;
        return sizes != null ? sizes : new Size[0];
    }
}
