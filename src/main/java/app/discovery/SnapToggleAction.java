/*
 * Computes the toggle's new value as the offset plus threshold times maxValue, divided by
 * maxValue, and compares the ratio against 0.5.
 */
package app.discovery;

import I.i0_2;

// Flips the toggle when the drag passed the midpoint, otherwise snaps the offset back.
public final class SnapToggleAction implements R2.a {
    public final float threshold;
    public final float maxValue;
    public final boolean startedValue;
    public final R2.c_2 onChanged;
    public final i0_2 offsetHolder;

    public SnapToggleAction(float threshold, float maxValue, boolean startedValue,
                            R2.c_2 onChanged, i0_2 offsetHolder) {
        this.threshold = threshold;
        this.maxValue = maxValue;
        this.startedValue = startedValue;
        this.onChanged = onChanged;
        this.offsetHolder = offsetHolder;
    }

    @Override
    public final Object invoke() {
        // Example: threshold 0, maxValue 100 and offset 60 give 0.6, so snapped is true; offset 40
        // gives 0.4 and false. With maxValue 0 the ratio is infinite or NaN, so only a positive
        // offset yields true.
        boolean snapped = ((this.offsetHolder.g() + (this.threshold * this.maxValue)) / this.maxValue) > 0.5f;
        if (snapped != this.startedValue) {
            // The offset is left as it is on this path; only the unchanged case clears it.
            this.onChanged.invoke(Boolean.valueOf(snapped));
        } else {
            this.offsetHolder.h(0.0f);
        }
        return E2.z_2.a;
    }
}
