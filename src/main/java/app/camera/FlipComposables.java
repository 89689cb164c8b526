package app.camera;

import Q.c_2;

/**
 * Cached lambdas, each tied to a unique fixed key; two entries must never share a key.
 */
public abstract class FlipComposables {
    public static final c_2 closeComposable = new c_2(ButtonComposables.onCloseButton, false, -1656565215);
    public static final c_2 openComposable = new c_2(ButtonComposables.onDisableButton, false, 1412075961);
    public static final c_2 shareComposable = new c_2(LabelComposables.discoverLabel, false, 957209294);
    public static final c_2 saveComposable = new c_2(LabelComposables.addCameraLabel, false, -501896713);
    public static final c_2 settingsComposable = new c_2(ButtonComposables.onSettingsButton, false, -261016624);
}
