/*
 * Holds nine shared c_2 instances. Each is built once, when the class initializes, from a
 * LabelComposables or ButtonComposables constant, the flag false and an integer of its own; the
 * nine integers all differ. Because the fields are static finals on an abstract class, every
 * reader gets the same instance rather than a new one.
 */
package app.camera;

import Q.c_2;

public abstract class CachedComposables {
    public static final c_2 classGroupLabel = new c_2(LabelComposables.CLASS_GROUP_LABEL, false, -687544137);
    public static final c_2 nameLabel = new c_2(LabelComposables.NAME_LABEL, false, 1942715936);
    public static final c_2 startGpsButton = new c_2(ButtonComposables.START_GPS, false, -1100917513);
    public static final c_2 backToModeSelectionButton = new c_2(ButtonComposables.BACK_TO_MODE_SELECTION, false, -2041018486);
    public static final c_2 disconnectButton = new c_2(ButtonComposables.DISCONNECT_WITH_ICON, false, -2028723387);
    public static final c_2 confirmDisconnectButton = new c_2(ButtonComposables.DISCONNECT, false, -85530425);
    public static final c_2 cancelButton = new c_2(ButtonComposables.CANCEL, false, 1645076547);
    public static final c_2 disconnectTitle = new c_2(LabelComposables.DISCONNECT_TITLE, false, 779914547);
    public static final c_2 gpsStopText = new c_2(LabelComposables.GPS_STOP_TEXT, false, 565085394);

}
