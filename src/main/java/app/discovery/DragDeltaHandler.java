/*
 * Accumulates drag movement: each call reads the current offset from offsetHolder, adds the delta
 * and writes the sum back, so deltas of 5 and then -2, starting from 0, leave 3.
 */
package app.discovery;

import I.i0_2;

// Adds each drag delta to the stored offset.
public final class DragDeltaHandler implements R2.e_2 {
    public final i0_2 offsetHolder;

    public DragDeltaHandler(i0_2 offsetHolder) {
        this.offsetHolder = offsetHolder;
    }

    @Override
    public final Object k(Object scope, Object delta) {
        n0.s_2 dragScope = (n0.s_2) scope;
        float deltaValue = (Float) delta;
        i0_2 offsetHolder = this.offsetHolder;
        offsetHolder.h(offsetHolder.g() + deltaValue);
        return E2.z_2.a;
    }
}
