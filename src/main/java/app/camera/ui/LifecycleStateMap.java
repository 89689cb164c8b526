/*
 * Builds lookup tables that map enum ordinals to small case numbers for switch statements. The
 * lifecycle-event table sets ON_STOP to 1 and ON_START to 2, leaves every other event at 0, and is
 * published through the static field. Each assignment has its own NoSuchFieldError catch, so a
 * constant missing at run time leaves its slot at 0 and class initialisation does not fail.
 */
package app.camera.ui;

import androidx.lifecycle.Lifecycle;

import app.camera.viewmodel.CameraState;

/** Switch lookup tables mapping enum ordinals to case numbers. */
public abstract class LifecycleStateMap {

    /**
     * Indexed by Lifecycle.Event.ordinal(); an entry of 0 means the event has no case.
     */
    public static final int[] $SwitchMap$androidx$lifecycle$Lifecycle$Event;

    static {
        int[] eventCases = new int[Lifecycle.Event.values().length];
        try {
            eventCases[Lifecycle.Event.ON_STOP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            eventCases[Lifecycle.Event.ON_START.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$androidx$lifecycle$Lifecycle$Event = eventCases;
        // The camera-state table is filled but not stored.
        int[] stateCases = new int[CameraState.values().length];
        try {
            stateCases[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CameraState splash = CameraState.SPLASH;
            stateCases[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CameraState splash = CameraState.SPLASH;
            stateCases[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            CameraState splash = CameraState.SPLASH;
            stateCases[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            CameraState splash = CameraState.SPLASH;
            stateCases[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            CameraState splash = CameraState.SPLASH;
            stateCases[5] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            CameraState splash = CameraState.SPLASH;
            stateCases[6] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            CameraState splash = CameraState.SPLASH;
            stateCases[7] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
