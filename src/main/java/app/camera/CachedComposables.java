package app.camera;

import Q.c_2;

/**
 * Cached composable lambdas, built once at class load so every recomposition reuses the same
 * instance. The integer is the fixed key for each lambda and must stay unique and stable.
 */
public abstract class CachedComposables {
    public static final c_2 overlayComposable = new c_2(LabelComposables.classGroupLabel, false, -687544137);
    public static final c_2 stopComposable = new c_2(LabelComposables.yourNameLabel, false, 1942715936);
    public static final c_2 startComposable = new c_2(ButtonComposables.onStartButton, false, -1100917513);
    public static final c_2 resumeComposable = new c_2(ButtonComposables.onResumeButton, false, -2041018486);
    public static final c_2 disconnectComposable = new c_2(ButtonComposables.onDisconnectButton, false, -2028723387);
    public static final c_2 muteComposable = new c_2(ButtonComposables.onMuteButton, false, -85530425);
    public static final c_2 leaveComposable = new c_2(ButtonComposables.onLeaveButton, false, 1645076547);
    public static final c_2 cameraComposable = new c_2(LabelComposables.disconnectLabel, false, 779914547);
    public static final c_2 micComposable = new c_2(LabelComposables.gpsLabel, false, 565085394);

}
