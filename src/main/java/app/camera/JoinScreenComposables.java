/*
 * Holds one shared c_2, built once from LabelComposables.CODE_PLACEHOLDER, false and a fixed
 * integer.
 */
package app.camera;

import Q.c_2;

public abstract class JoinScreenComposables {
    public static final c_2 codePlaceholder = new c_2(LabelComposables.CODE_PLACEHOLDER, false, 1562554727);
}
