/*
 * Holds a call to StreamUtils.textField with the text, hint, tag, width, height and both callbacks
 * captured at construction. The call also gets the composer passed to k and a changed value
 * derived from flags.
 */
package app.camera;

import app.stream.StreamUtils;
import kotlin.Unit;

public final class TextFieldComposable implements R2.e_2 {
    public final String text;
    public final String hint;
    public final String tag;
    public final double width;
    public final double height;
    public final R2.a onClick;
    public final R2.a onLongClick;
    public final int flags;

    public TextFieldComposable(String text, String hint, String tag, double width, double height, R2.a onClick, R2.a onLongClick, int flags) {
        this.text = text;
        this.hint = hint;
        this.tag = tag;
        this.width = width;
        this.height = height;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
        this.flags = flags;
    }

    @Override
    public final Object k(Object obj, Object obj2) {
        I.q_2 composer = (I.q_2) obj;
        ((Integer) obj2).intValue();
        // flags | 1 sets the lowest bit before I.d_2.Z is applied. For example, flags 0 becomes 1,
        // and flags 3 stays 3.
        int changed = I.d_2.Z(this.flags | 1);
        StreamUtils.textField(this.text, this.hint, this.tag, this.width, this.height, this.onClick, this.onLongClick, composer, changed);
        return Unit.INSTANCE;
    }


}
