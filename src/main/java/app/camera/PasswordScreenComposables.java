package app.camera;

import Q.c_2;

/**
 * Cached lambdas for the password label and the back button, each with its own stable key.
 */
public abstract class PasswordScreenComposables {
    public static final c_2 passwordLabel = new c_2(LabelComposables.PASSWORD_LABEL, false, 2050665010);
    public static final c_2 backButton = new c_2(ButtonComposables.BACK, false, -1490591862);
}
