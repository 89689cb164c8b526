/*
 * Holds a call to one of two composable functions with arguments captured at construction; the
 * constructor fixes the mode. Mode 0 passes a List, the selected flag, a label, a change callback
 * and a click callback to StreamUtils.profileList. Mode 1 passes an icon, the selected flag, a
 * click action, a modifier and a label to a3.n_2.E. The items and onChange fields serve both
 * shapes and are cast back in k, so their types depend on mode. Both paths forward the composer
 * and a changed value derived from key.
 */
package app.camera;

import app.stream.StreamUtils;
import java.util.List;
import kotlin.Unit;

public final class PickerComposable implements R2.e_2 {
    public final int mode;
    public final boolean selected;
    public final R2.a onClick;
    public final String label;
    public final int key;
    public final Object items;
    public final Object onChange;

    public PickerComposable(List items, boolean selected, String label, R2.c_2 onChange, R2.a onClick, int key) {
        this.mode = 0;
        this.items = items;
        this.selected = selected;
        this.label = label;
        this.onChange = onChange;
        this.onClick = onClick;
        this.key = key;
    }

    /**
     * In this shape, items holds the icon and onChange holds the modifier.
     */
    public PickerComposable(h0.f_2 icon, boolean selected, R2.a onClick, U.q_2 modifier, String label, int key) {
        this.mode = 1;
        this.items = icon;
        this.selected = selected;
        this.onClick = onClick;
        this.onChange = modifier;
        this.key = key;
        this.label = label;
    }

    @Override
    public final Object k(Object obj, Object obj2) {
        int mode = this.mode;
        switch (mode) {
            case 0:

                ((Integer) obj2).intValue();
                // key | 1 sets the lowest bit before I.d_2.Z is applied. For example, key 4
                // becomes 5, and key 5 stays 5.
                int changed = I.d_2.Z(this.key | 1);
                List items = (List) this.items;
                String label = this.label;
                R2.c_2 onChange = (R2.c_2) this.onChange;
                R2.a onClick = this.onClick;
                I.q_2 composer = (I.q_2) obj;
                StreamUtils.profileList(items, this.selected, label, onChange, onClick, composer, changed);
                return Unit.INSTANCE;
            default:
                ((Integer) obj2).getClass();
                // The second argument was only checked for null by getClass above; its value plays
                // no part in the result.
                int changed2 = I.d_2.Z(this.key | 1);
                h0.f_2 icon = (h0.f_2) this.items;
                boolean isSelected = this.selected;
                R2.a onClickAction = this.onClick;
                U.q_2 modifier = (U.q_2) this.onChange;
                String labelText = this.label;
                I.q_2 composer2 = (I.q_2) obj;
                a3.n_2.E(icon, isSelected, onClickAction, modifier, labelText, composer2, changed2);
                return Unit.INSTANCE;
        }
    }


}
