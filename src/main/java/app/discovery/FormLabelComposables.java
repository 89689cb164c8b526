/*
 * Builds eight static instances once at class load. Six come from FormLabelContent entries 2 to 7,
 * the camera form's labels and sample value. Two come from ConnectionButtonContent entries 3 and
 * 4, whose texts are "Cancel" and "Connect".
 */
package app.discovery;

public abstract class FormLabelComposables {
    public static final Q.c_2 cameraUrlComposable = new Q.c_2(FormLabelContent.INSTANCE$2, false, -848737692);
    public static final Q.c_2 rtspUrlComposable = new Q.c_2(FormLabelContent.INSTANCE$3, false, -1415649725);
    public static final Q.c_2 nameLabelComposable = new Q.c_2(FormLabelContent.INSTANCE$4, false, 941989979);
    public static final Q.c_2 frontGateLabelComposable = new Q.c_2(FormLabelContent.INSTANCE$5, false, 1600372858);
    public static final Q.c_2 usernameLabelComposable = new Q.c_2(FormLabelContent.INSTANCE$6, false, 966563400);
    public static final Q.c_2 passwordLabelComposable = new Q.c_2(FormLabelContent.INSTANCE$7, false, 585569279);
    /**
     * Entry 3 gives the same output as entry 1, which ButtonAndDialogComposables uses for its own
     * cancel button.
     */
    public static final Q.c_2 cancelButtonComposable = new Q.c_2(ConnectionButtonContent.INSTANCE$3, false, -679827048);
    public static final Q.c_2 connectButtonComposable = new Q.c_2(ConnectionButtonContent.INSTANCE$4, false, 1891684758);
}
