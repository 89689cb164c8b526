/*
 * Holds one shared c_2, built once from ButtonComposables.LEAVE_BROADCAST, false and a fixed
 * integer.
 */
package app.camera;

import Q.c_2;

public abstract class ModeSelectionScreenComposables {
    public static final c_2 leaveBroadcastButton = new c_2(ButtonComposables.LEAVE_BROADCAST, false, -937016207);
}
