/*
 * Holds an icon, title, subtitle and click callback. When invoked with a composer, it passes them
 * to l0.c_2.c together with the stored changed value, after setting bit 0 and running it through
 * I.d_2.Z; the Integer argument is discarded.
 */
package app.camera;

public final class ContentSlot implements R2.Function2 {
    public final h0.f_2 icon;
    public final String title;
    public final String subtitle;
    public final R2.Function0 onClick;
    public final int changed;

    public ContentSlot(h0.f_2 icon, String title, String subtitle, R2.Function0 onClick, int changed) {
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.onClick = onClick;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Integer) obj2).intValue();
        l0.c_2.c(this.icon, this.title, this.subtitle, this.onClick, (I.q_2) obj, I.d_2.Z(this.changed | 1));
        return E2.Unit.INSTANCE;
    }
}
