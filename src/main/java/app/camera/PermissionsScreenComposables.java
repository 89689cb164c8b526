/*
 * Holds five shared c_2 instances. Each is built once at class initialization from a
 * ButtonComposables or LabelComposables constant, the flag false and an integer of its own. Two of
 * them use different BACK_TO_MODE_SELECTION variants.
 */
package app.camera;

import Q.c_2;

public abstract class PermissionsScreenComposables {
    public static final c_2 allowPermissionsButton = new c_2(ButtonComposables.ALLOW_PERMISSIONS, false, -1656565215);
    public static final c_2 backToModeSelectionButton = new c_2(ButtonComposables.BACK_TO_MODE_SELECTION_2, false, 1412075961);
    public static final c_2 discoverLabel = new c_2(LabelComposables.DISCOVER_ITEM, false, 957209294);
    public static final c_2 addCameraLabel = new c_2(LabelComposables.ADD_MANUAL_ITEM, false, -501896713);
    public static final c_2 backToModeSelectionButton2 = new c_2(ButtonComposables.BACK_TO_MODE_SELECTION_3, false, -261016624);
}
