/*
 * Holds two shared c_2 instances, each built once from a label or button constant, false and its
 * own integer.
 */
package app.camera;

import Q.c_2;

public abstract class StreamingScreenComposables {
    public static final c_2 fieldIcon = new c_2(LabelComposables.FIELD_ICON, false, -526810643);
    public static final c_2 leaveBroadcastButton = new c_2(ButtonComposables.LEAVE_BROADCAST_2, false, 2139441084);
}
