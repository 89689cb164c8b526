/*
 * Builds one static instance from the "Close" button text entry.
 */
package app.discovery;

public abstract class CloseButtonComposables {
    public static final Q.c_2 closeButtonComposable = new Q.c_2(ConnectionButtonContent.INSTANCE$2, false, -2008297728);
}
