package app.camera;

import Q.c_2;

/**
 * Two cached lambdas with separate fixed keys.
 */
public abstract class MuteComposables {
    public static final c_2 unmuteComposable = new c_2(LabelComposables.defaultLabel, false, -526810643);
    public static final c_2 videoComposable = new c_2(ButtonComposables.onVideoButton, false, 2139441084);
}
