/*
 * Displays one text line in the primary color whose string comes from calling textProvider with
 * textResId boxed as an Integer; when the change flags allow skipping, composer.U() is called
 * instead.
 */
package app.discovery;

import F.l1_2;

// Shows the text that the provider returns for the given id.
public final class ResolvedTextContent implements R2.e_2 {
    public final R2.c_2 textProvider;
    public final int textResId;

    /**
     * The parameter order differs from the field order: the id comes first and the provider
     * second.
     */
    public ResolvedTextContent(int textResId, R2.c_2 textProvider) {
        this.textProvider = textProvider;
        this.textResId = textResId;
    }

    @Override
    public final Object k(Object composerArg, Object changedArg) {
        I.q_2 composer = (I.q_2) composerArg;
        if ((((Number) changedArg).intValue() & 3) != 2 || !composer.F()) {
            // The provider's result is cast to String, so it must return a String.
            String text = (String) this.textProvider.invoke(Integer.valueOf(this.textResId));
            l1_2.b(text, null, app2.ui.Theme.textPrimary, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 384, 0, 131066);
        } else {
            composer.U();
        }
        return E2.z_2.a;
    }
}
