package app.camera;

import Q.c_2;

/**
 * Cached lambdas for recording and flipping, each with its own stable key.
 */
public abstract class RecordComposables {
    public static final c_2 passwordLabel = new c_2(LabelComposables.PASSWORD_LABEL, false, 2050665010);
    public static final c_2 backButton = new c_2(ButtonComposables.BACK, false, -1490591862);
}
