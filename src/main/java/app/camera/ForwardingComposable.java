/*
 * Holds a call to one of two composable functions with the two stored callbacks. Mode 0 calls
 * StreamUtils.toggleControls and any other mode calls CallAwaiter.callControls. Both receive the
 * composer given as the first argument to k and a changed value derived from key.
 */
package app.camera;

import app.call.CallAwaiter;
import app.stream.StreamUtils;
import kotlin.Unit;

public final class ForwardingComposable implements R2.e_2 {
    public final int mode;
    public final R2.a first;
    public final R2.a second;
    public final int key;

    public ForwardingComposable(R2.a callbackFirst, R2.a callbackSecond, int key, int mode) {
        this.mode = mode;
        this.first = callbackFirst;
        this.second = callbackSecond;
        this.key = key;
    }

    @Override
    public final Object k(Object obj, Object obj2) {
        int mode = this.mode;
        I.q_2 composer = (I.q_2) obj;
        ((Integer) obj2).intValue();
        switch (mode) {
            case 0: {
                // key | 1 sets the lowest bit before I.d_2.Z is applied. For example, key 6
                // becomes 7, and key 7 stays 7.
                int changed = I.d_2.Z(this.key | 1);
                StreamUtils.toggleControls(this.first, this.second, composer, changed);
                return Unit.INSTANCE;
            }
            default: {
                int changed = I.d_2.Z(this.key | 1);
                CallAwaiter.callControls(this.first, this.second, composer, changed);
                return Unit.INSTANCE;
            }
        }
    }


}
