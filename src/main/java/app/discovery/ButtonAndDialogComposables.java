/*
 * Builds four static instances once at class load, each from a fixed content entry (the
 * "Disconnect" and "Cancel" texts, the dialog title, the streaming warning), a false flag and an
 * integer.
 */
package app.discovery;

/**
 * Shared composable lambdas for the disconnect dialog.
 */
public abstract class ButtonAndDialogComposables {
    public static final Q.c_2 disconnectButtonComposable = new Q.c_2(ConnectionButtonContent.INSTANCE, false, 1129691009);
    public static final Q.c_2 cancelButtonComposable = new Q.c_2(ConnectionButtonContent.INSTANCE$1, false, 976913405);
    public static final Q.c_2 disconnectDialogComposable = new Q.c_2(FormLabelContent.INSTANCE, false, 329893101);
    public static final Q.c_2 streamStopComposable = new Q.c_2(FormLabelContent.INSTANCE$1, false, -1608646196);
}
