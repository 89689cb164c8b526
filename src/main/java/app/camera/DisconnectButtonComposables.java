package app.camera;

import Q.c_2;

/**
 * Single cached lambda with a fixed key, reused across recompositions.
 */
public abstract class DisconnectButtonComposables {
    public static final c_2 disconnectButtonComposable = new c_2(ButtonComposables.onEndCallButton, false, -937016207);
}
