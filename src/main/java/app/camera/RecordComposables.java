package app.camera;

import Q.c_2;

/**
 * Cached lambdas for recording and flipping, each with its own stable key.
 */
public abstract class RecordComposables {
    public static final c_2 recordComposable = new c_2(LabelComposables.passwordLabel, false, 2050665010);
    public static final c_2 flipComposable = new c_2(ButtonComposables.onFlipButton, false, -1490591862);
}
