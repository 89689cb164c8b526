/*
 * Builds the add-camera card inside one padded column: a heading and fixed hint text, the URL and
 * label fields, a row with username and password fields, a profile picker shown only when profiles
 * exist, a width picker, a save checkbox row, example protocols and a cancel/connect button row.
 * Every input reads its value from one of the eight e0_2 holders and writes back through a
 * callback cached in the composer, so the holders carry all form values. Each layout node is
 * opened by composer.d0 and closed by composer.r(true), and each composer.Z group is closed by
 * composer.r(false), so those pairs must stay balanced and in order.
 */
package app.discovery;

import C0.K_2;

import F.E_2;
import F.F_2;
import F.L0_2;
import F.W0;
import F.g1_2;
import F.l1_2;
import F.m1_2;
import F.n1_2;

import I.Y_2;
import I.c1_2;
import I.e0_2;
import I.q0;

import androidx.compose.foundation.layout.FillElement;

import b0.I_2;

import java.util.Iterator;
import java.util.List;

import q.H_2;
import q.J_2;

import app.camera.CameraLabelContent;
import app.camera.ui.ClearingInputCallback;
import app.camera.InputFieldCallback;
import app.components.FormComponents;
import app.onvif.Profile;

// Composable body of the camera URL form card.
public final class CameraFormContent implements R2.e_2 {
    public final String title;
    /**
     * Elements must be Profile instances, because the token lookup casts every element it visits;
     * the list is also handed to the picker as is.
     */
    public final List profiles;
    /**
     * Holds the chosen profile token as a String; the picker callback is built around it, the
     * width lookup compares against it, and the connect action receives the holder itself.
     */
    public final e0_2 selectedTokenState;
    public final e0_2 urlState;
    /**
     * Holds null or the error message for the URL; both the URL change callback and the connect
     * action are given this holder.
     */
    public final e0_2 urlErrorState;
    public final e0_2 labelState;
    public final e0_2 usernameState;
    public final e0_2 passwordState;
    /**
     * Holds the Integer shown in the number picker, which is also given the width of the profile
     * found by token.
     */
    public final e0_2 scaleWidthState;
    /**
     * Must hold a non-null Boolean, because its value is unboxed to a primitive boolean when the
     * checkbox is drawn.
     */
    public final e0_2 rememberMeState;
    /**
     * Passed unchanged as the cancel button's click handler.
     */
    public final R2.a onDismiss;
    /**
     * Not called here; it is handed to AddCameraAction, which the connect button runs.
     */
    public final R2.h_2 onConnect;

    public CameraFormContent(String title, List profiles, e0_2 selectedTokenState, e0_2 urlState, e0_2 urlErrorState, e0_2 labelState, e0_2 usernameState, e0_2 passwordState, e0_2 scaleWidthState, e0_2 rememberMeState, R2.a onDismiss, R2.h_2 onConnect) {
        this.title = title;
        this.profiles = profiles;
        this.selectedTokenState = selectedTokenState;
        this.urlState = urlState;
        this.urlErrorState = urlErrorState;
        this.labelState = labelState;
        this.usernameState = usernameState;
        this.passwordState = passwordState;
        this.scaleWidthState = scaleWidthState;
        this.rememberMeState = rememberMeState;
        this.onDismiss = onDismiss;
        this.onConnect = onConnect;
    }

    @Override
    public final Object k(Object composerArg, Object changedArg) {
        I.q_2 composer = (I.q_2) composerArg;
        // The body is skipped, with composer.U() called instead, only when the low two bits of the
        // flags equal 2 and composer.F() is true; for example flags 6 give 6 & 3 = 2, so skipping
        // then depends on composer.F(), while flags 5 give 1 and the body always runs.
        if ((((Number) changedArg).intValue() & 3) != 2 || !composer.F()) {
            U.n_2 modifier = U.n_2.b;
            // The same 12 is passed into the card modifier chain, used as the gap between the
            // card's children and used again as the gap between the two buttons.
            float spacing = 12;
            // Only the outer column gets this decorated modifier with the theme card background;
            // the nested rows and the hints column start again from the plain base modifier or the
            // fill element.
            U.q_2 cardModifier = androidx.compose.foundation.layout.a.h(androidx.compose.foundation.a.a(F2.m_2.y(modifier, v.e_2.a(spacing)),
                    app2.ui.Theme.cardBackground, I_2.a_2), 20);
            q.b_2 topArrangement = q.j_2.a;
            q.g_2 spacedBy = new q.g_2(spacing);
            U.g_2 start = U.b_2.t;
            // Children of the outer column are stacked 12 apart and aligned to the start edge.
            q.s_2 columnPolicy = q.r_2.a(spacedBy, start, composer, 6);
            // The key, the locals and the materialized modifier are read from the composer before
            // the node is started and are written into it right after.
            int columnKey = composer.P;
            q0 columnLocals = composer.n();
            U.q_2 columnModifier = U.a.d(composer, cardModifier);
            t0.g_2.f.getClass();
            t0.k_2 constructor = t0.f_2.b;
            // Checked once and reused before each of the five layout nodes opened below; when it
            // is false the method stops with an exception instead of emitting anything.
            boolean hasApplier = composer.a instanceof I.e_2;
            if (!hasApplier) {
                I.d_2.J();
                throw null;
            }
            composer.d0();
            // composer.O decides between creating the node from the constructor and calling
            // composer.m0() for the existing one; the same choice repeats for every node below.
            if (composer.O) {
                composer.m(constructor);
            } else {
                composer.m0();
            }
            t0.e_2 setMeasurePolicy = t0.f_2.e;
            // The measure policy, the locals, the key hash and finally the modifier are written
            // into the node in this order, and every node below follows the same order.
            I.d_2.W(composer, setMeasurePolicy, columnPolicy);
            t0.e_2 setLocals = t0.f_2.d;
            I.d_2.W(composer, setLocals, columnLocals);
            t0.e_2 setKeyHash = t0.f_2.f;
            // The key hash is written only when composer.O is set or the value in the current slot
            // does not match columnKey, so an unchanged key is not written again.
            if (composer.O || !S2.j_2.a(composer.P(), columnKey)) {
                A.m_2.s(columnKey, composer, columnKey, setKeyHash);
            }
            t0.e_2 setModifier = t0.f_2.c;
            I.d_2.W(composer, setModifier, columnModifier);
            c1_2 localTypography = n1_2.a;
            // The heading uses the g style of the typography read through composer.l, and the body
            // text below uses its l style.
            K_2 titleStyle = ((m1_2) composer.l(localTypography)).g;
            long textPrimary = app2.ui.Theme.textPrimary;
            l1_2.b(this.title, null, textPrimary, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, titleStyle, composer, 384, 0, 65530);
            K_2 bodyStyle = ((m1_2) composer.l(localTypography)).l;
            // This fixed explanation uses the secondary text color, which sets it apart from the
            // heading.
            l1_2.b("Enter the URL of your network camera. Credentials are optional \u2014 include them if the camera requires authentication.",
                    null, app2.ui.Theme.textSecondary, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodyStyle, composer, 390, 0, 65530);
            e0_2 urlState = this.urlState;
            // The field shows the value currently held in urlState; edits reach that holder only
            // through onUrlChange.
            String url = (String) urlState.getValue();
            // A non-null URL error turns the URL field into its error state and shows that text
            // beneath it.
            e0_2 errorState = this.urlErrorState;
            boolean isError = errorState.getValue() != null;
            String error = (String) errorState.getValue();
            // Every composer.Z with a fixed key in this method is matched by composer.r(false)
            // before the next sibling call, even around code that may emit nothing.
            composer.Z(167893374);
            // With no error, supportingText stays null and the field gets no supporting content;
            // otherwise the message is wrapped in CameraLabelContent.
            Q.c_2 supportingText = error == null ? null : Q.h_2.b(-268733274, new CameraLabelContent(error, 2), composer);
            composer.r(false);
            // Each field fetches its own color set from FormComponents.textFieldColors, so
            // changing one call affects only that field.
            g1_2 urlColors = FormComponents.textFieldColors(composer);
            // The same fill element is passed to the URL and label fields, and again, as
            // saveRowWidth, to the save row and the button row.
            FillElement fillWidth = androidx.compose.foundation.layout.c_2.a;
            composer.Z(167884811);
            // P() returns what an earlier pass stored in this slot; only the I.m_2.a sentinel
            // means nothing is stored yet, and then the new callback is stored with j0.
            Object urlChange = composer.P();
            Y_2 empty = I.m_2.a;
            // Callbacks are created once and remembered in the slot table.
            if (urlChange == empty) {
                // Typing in the URL field also clears the URL error.
                urlChange = new ClearingInputCallback(urlState, errorState, 1);
                composer.j0(urlChange);
            }
            R2.c_2 onUrlChange = (R2.c_2) urlChange;
            composer.r(false);
            // This is the only text field here whose supporting text and error flag can change;
            // the label, username and password fields pass null and false in those positions.
            L0_2.a(url, onUrlChange, fillWidth, false, false, null, FormLabelComposables.cameraUrlComposable, FormLabelComposables.rtspUrlComposable, null, null, null, null, supportingText, isError, null, null, null,
                    true, 0, 0, null, null, urlColors, composer, 14156208, 12582912, 0, 4050744);
            e0_2 labelState = this.labelState;
            String label = (String) labelState.getValue();
            g1_2 labelColors = FormComponents.textFieldColors(composer);
            composer.Z(167901279);
            Object labelChange = composer.P();
            if (labelChange == empty) {
                // Each InputFieldCallback is given the holder it belongs to and a distinct integer
                // argument: the label uses 10 and the later fields use 11 to 15.
                labelChange = new InputFieldCallback(labelState, 10);
                composer.j0(labelChange);
            }
            R2.c_2 onLabelChange = (R2.c_2) labelChange;
            composer.r(false);
            L0_2.a(label, onLabelChange, fillWidth, false, false, null, FormLabelComposables.nameLabelComposable, FormLabelComposables.frontGateLabelComposable, null, null, null, null, null, false, null, null,
                    null, true, 0, 0, null, null, labelColors, composer, 14156208, 12582912, 0, 4063032);
            q.g_2 rowSpacing = new q.g_2(8);
            U.h_2 top = U.b_2.q;
            // The row itself gets only the plain base modifier, unlike the save row and the button
            // row, which get the fill element.
            q.I_2 rowPolicy = H_2.a(rowSpacing, top, composer, 6);
            int rowKey = composer.P;
            q0 rowLocals = composer.n();
            U.q_2 rowModifier = U.a.d(composer, modifier);
            if (!hasApplier) {
                I.d_2.J();
                throw null;
            }
            composer.d0();
            if (composer.O) {
                composer.m(constructor);
            } else {
                composer.m0();
            }
            I.d_2.W(composer, setMeasurePolicy, rowPolicy);
            I.d_2.W(composer, setLocals, rowLocals);
            if (composer.O || !S2.j_2.a(composer.P(), rowKey)) {
                A.m_2.s(rowKey, composer, rowKey, setKeyHash);
            }
            I.d_2.W(composer, setModifier, rowModifier);
            e0_2 usernameState = this.usernameState;
            String username = (String) usernameState.getValue();
            g1_2 usernameColors = FormComponents.textFieldColors(composer);
            // The username and password fields share one row spaced 8 apart and aligned to the top.
            U.q_2 usernameModifier = J_2.a();
            composer.Z(-69078719);
            Object usernameChange = composer.P();
            if (usernameChange == empty) {
                usernameChange = new InputFieldCallback(usernameState, 11);
                composer.j0(usernameChange);
            }
            R2.c_2 onUsernameChange = (R2.c_2) usernameChange;
            composer.r(false);
            // The username field passes a single label composable where the URL and label fields
            // pass two.
            L0_2.a(username, onUsernameChange, usernameModifier, false, false, null, FormLabelComposables.usernameLabelComposable, null, null, null, null, null, null, false, null, null,
                    null, true, 0, 0, null, null, usernameColors, composer, 1572912, 12582912, 0, 4063160);
            e0_2 passwordState = this.passwordState;
            String password = (String) passwordState.getValue();
            // hiddenText is passed only to the password field, in the position the other fields
            // leave null.
            I0.t_2 hiddenText = new I0.t_2();
            g1_2 passwordColors = FormComponents.textFieldColors(composer);
            U.q_2 passwordModifier = J_2.a();
            composer.Z(-69068127);
            Object passwordChange = composer.P();
            if (passwordChange == empty) {
                passwordChange = new InputFieldCallback(passwordState, 12);
                composer.j0(passwordChange);
            }
            R2.c_2 onPasswordChange = (R2.c_2) passwordChange;
            composer.r(false);
            L0_2.a(password, onPasswordChange, passwordModifier, false, false, null, FormLabelComposables.passwordLabelComposable, null, null, null, null, null, null, false, hiddenText, null,
                    null, true, 0, 0, null, null, passwordColors, composer, 1572912, 12582912, 0, 4046776);
            // Closes the row that holds the username and password fields.
            composer.r(true);
            // This group is closed after the if block, so it stays balanced whether or not the
            // picker was drawn.
            composer.Z(167936914);
            List profiles = this.profiles;
            // The picker is shown only when the list is non-empty; with no profiles the lookup
            // below finds nothing.
            boolean hasProfiles = !profiles.isEmpty();
            e0_2 selectedTokenState = this.selectedTokenState;
            if (hasProfiles) {
                // Read only inside this branch; the lookup below rereads the holder on each
                // iteration.
                String selectedToken = (String) selectedTokenState.getValue();
                composer.Z(167942926);
                // Unlike the field callbacks, this one is rebuilt whenever the token state instance
                // changes.
                boolean tokenStateChanged = composer.g(selectedTokenState);
                Object selectCallback = composer.P();
                if (tokenStateChanged || selectCallback == empty) {
                    selectCallback = new InputFieldCallback(selectedTokenState, 13);
                    composer.j0(selectCallback);
                }
                R2.c_2 onSelect = (R2.c_2) selectCallback;
                composer.r(false);
                // The picker receives the list, the current token and the callback built around
                // selectedTokenState.
                FormComponents.ProfilePicker(profiles, selectedToken, onSelect, composer, 0);
            }
            composer.r(false);
            // For example, with tokens A then B and the holder at B, A fails the test and B ends
            // the loop as the match; with the holder at C the iterator runs out and match is set
            // to null.
            Iterator iterator = profiles.iterator();
            Object match;
            // Linear search for the first profile whose token equals the value in the token state;
            // with no match the selected profile and its width stay null.
            do {
                if (!iterator.hasNext()) {
                    match = null;
                    break;
                }
                match = iterator.next();
            } while (!S2.j_2.a(((Profile) match).token, (String) selectedTokenState.getValue()));
            Profile selectedProfile = (Profile) match;
            // A match of width 1920 passes Integer 1920 to the width picker; no match passes null.
            Integer sourceWidth = selectedProfile != null ? Integer.valueOf(selectedProfile.width) : null;
            e0_2 scaleWidthState = this.scaleWidthState;
            Integer scaleWidth = (Integer) scaleWidthState.getValue();
            composer.Z(167959564);
            Object scaleWidthChange = composer.P();
            if (scaleWidthChange == empty) {
                scaleWidthChange = new InputFieldCallback(scaleWidthState, 14);
                composer.j0(scaleWidthChange);
            }
            R2.c_2 onScaleWidthChange = (R2.c_2) scaleWidthChange;
            composer.r(false);
            // The picker is given the selected profile's width first and the current scale width
            // second, along with the callback built around scaleWidthState.
            FormComponents.NumberPicker(sourceWidth, scaleWidth, onScaleWidthChange, composer, 384);
            U.h_2 centerVertically = U.b_2.r;
            FillElement saveRowWidth = androidx.compose.foundation.layout.c_2.a;
            // The save row spans the full width and centers the checkbox and its caption
            // vertically.
            q.I_2 saveRowPolicy = H_2.a(q.j_2.a, centerVertically, composer, 48);
            int saveRowKey = composer.P;
            q0 saveRowLocals = composer.n();
            U.q_2 saveRowModifier = U.a.d(composer, saveRowWidth);
            // These re-read the same node constructor and setters used for the first column, under
            // new local names.
            t0.g_2.f.getClass();
            t0.k_2 nodeConstructor = t0.f_2.b;
            if (!hasApplier) {
                I.d_2.J();
                throw null;
            }
            composer.d0();
            if (composer.O) {
                composer.m(nodeConstructor);
            } else {
                composer.m0();
            }
            t0.e_2 setNodePolicy = t0.f_2.e;
            I.d_2.W(composer, setNodePolicy, saveRowPolicy);
            t0.e_2 setNodeLocals = t0.f_2.d;
            I.d_2.W(composer, setNodeLocals, saveRowLocals);
            t0.e_2 setNodeKeyHash = t0.f_2.f;
            if (composer.O || !S2.j_2.a(composer.P(), saveRowKey)) {
                A.m_2.s(saveRowKey, composer, saveRowKey, setNodeKeyHash);
            }
            t0.e_2 setNodeModifier = t0.f_2.c;
            I.d_2.W(composer, setNodeModifier, saveRowModifier);
            e0_2 rememberMeState = this.rememberMeState;
            boolean rememberMe = (Boolean) rememberMeState.getValue();
            composer.Z(-69025507);
            Object rememberMeChange = composer.P();
            if (rememberMeChange == empty) {
                rememberMeChange = new InputFieldCallback(rememberMeState, 15);
                composer.j0(rememberMeChange);
            }
            R2.c_2 onRememberMeChange = (R2.c_2) rememberMeChange;
            composer.r(false);
            long accent = app2.ui.Theme.accent;
            long unspecifiedColor = b0.t_2.g;
            // The color scheme is read through composer.l, in the same way the typography is read
            // above.
            F_2 colorScheme = (F_2) composer.l(F.H_2.a);
            F.y_2 defaultColors = colorScheme.N;
            // The default checkbox colors are built once and cached on the color scheme.
            if (defaultColors == null) {
                long transparentColor;
                int primaryToken;
                int onSurfaceToken;
                // The constructor receives twelve colors; five of them pass through b0.t_2.b with
                // a 0.38F factor.
                defaultColors = new F.y_2(F.H_2.a(colorScheme, H.a.d), transparentColor = b0.t_2.f, F.H_2.a(colorScheme, primaryToken = H.a.b), transparentColor,
                        b0.t_2.b(0.38F, F.H_2.a(colorScheme, onSurfaceToken = H.a.c)), transparentColor, b0.t_2.b(0.38F, F.H_2.a(colorScheme, onSurfaceToken)), F.H_2.a(colorScheme, primaryToken),
                        F.H_2.a(colorScheme, H.a.f), b0.t_2.b(0.38F, F.H_2.a(colorScheme, onSurfaceToken)), b0.t_2.b(0.38F, F.H_2.a(colorScheme, H.a.e)),
                        b0.t_2.b(0.38F, F.H_2.a(colorScheme, onSurfaceToken)));
                colorScheme.N = defaultColors;
            }
            long transparent = b0.t_2.f;
            // 16L is the unspecified color; such entries fall back to the defaults.
            long checkedCheckmark;
            // Each of the twelve colors uses its own given value and falls back to the matching
            // default field only when that value is 16L; for instance, if accent were 16L the
            // checked box would take defaultColors.c.
            if (unspecifiedColor != 16L) {
                checkedCheckmark = unspecifiedColor;
            } else {
                checkedCheckmark = defaultColors.a;
            }
            long uncheckedCheckmark;
            if (transparent != 16L) {
                uncheckedCheckmark = transparent;
            } else {
                uncheckedCheckmark = defaultColors.b;
            }
            // Only the checked box and the checked border take the accent; the other entries take
            // transparent or unspecifiedColor.
            long checkedBox = accent != 16L ? accent : defaultColors.c;
            long uncheckedBox = transparent != 16L ? transparent : defaultColors.d;
            long disabledCheckedBox = unspecifiedColor != 16L ? unspecifiedColor : defaultColors.e;
            long disabledUncheckedBox = transparent != 16L ? transparent : defaultColors.f;
            long disabledIndeterminateBox = unspecifiedColor != 16L ? unspecifiedColor : defaultColors.g;
            long checkedBorder = accent != 16L ? accent : defaultColors.h;
            long uncheckedBorder = unspecifiedColor != 16L ? unspecifiedColor : defaultColors.i;
            long disabledBorder = unspecifiedColor != 16L ? unspecifiedColor : defaultColors.j;
            long disabledUncheckedBorder = unspecifiedColor != 16L ? unspecifiedColor : defaultColors.k;
            long disabledIndeterminateBorder = unspecifiedColor != 16L ? unspecifiedColor : defaultColors.l;
            // The checkbox is checked or unchecked by the remember-me state and toggles it through the
            // remembered callback.
            E_2.a(rememberMe, onRememberMeChange, null, false, new F.y_2(checkedCheckmark, uncheckedCheckmark, checkedBox, uncheckedBox, disabledCheckedBox, disabledUncheckedBox,
                    disabledIndeterminateBox, checkedBorder, uncheckedBorder, disabledBorder, disabledUncheckedBorder, disabledIndeterminateBorder), null,
                    composer, 48);
            long labelColor = app2.ui.Theme.textPrimary;
            // The caption sits in the same row as the checkbox, so the row's vertical centering
            // lines it up with the box.
            l1_2.b("Save this camera for quick access", null, labelColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
                    0, null, null, composer, 390, 0, 131066);
            // Closes the save row before the hints column is opened as its sibling inside the
            // card.
            composer.r(true);
            q.s_2 hintsPolicy = q.r_2.a(new q.g_2(6), start, composer, 6);
            int hintsKey = composer.P;
            q0 hintsLocals = composer.n();
            U.q_2 hintsModifier = U.a.d(composer, modifier);
            if (!hasApplier) {
                I.d_2.J();
                throw null;
            }
            composer.d0();
            if (composer.O) {
                composer.m(nodeConstructor);
            } else {
                composer.m0();
            }
            I.d_2.W(composer, setNodePolicy, hintsPolicy);
            I.d_2.W(composer, setNodeLocals, hintsLocals);
            if (composer.O || !S2.j_2.a(composer.P(), hintsKey)) {
                A.m_2.s(hintsKey, composer, hintsKey, setNodeKeyHash);
            }
            I.d_2.W(composer, setNodeModifier, hintsModifier);
            // The hint heading and examples sit below the checkbox row in the typography's n style
            // and the secondary color.
            K_2 hintsStyle = ((m1_2) composer.l(n1_2.a)).n;
            l1_2.b("Supported protocols:", null, app2.ui.Theme.textSecondary, 0L, null, H0.k_2.l, null, 0L, null, null, 0L, 0, false, 0, 0,
                    null, hintsStyle, composer, 196998, 0, 65498);
            // Each example is given a scheme, a sample address and a caption as separate strings,
            // so adding a protocol means adding one more call here.
            FormComponents.ProtocolExample("rtsp://", "192.168.1.100:554/stream", "RTSP \u2014 most IP cameras", composer, 438);
            FormComponents.ProtocolExample("http://", "192.168.1.100/mjpeg", "MJPEG over HTTP", composer, 438);
            FormComponents.ProtocolExample("rtmp://", "192.168.1.100/live/stream", "RTMP stream", composer, 438);
            // Closes the hints column; the button row follows as the last child of the card.
            composer.r(true);
            // Buttons are spaced 12 apart and take the full width through the same fill element as
            // the save row.
            q.I_2 buttonsPolicy = H_2.a(new q.g_2(spacing), top, composer, 6);
            int buttonsKey = composer.P;
            q0 buttonsLocals = composer.n();
            U.q_2 buttonsModifier = U.a.d(composer, saveRowWidth);
            if (!hasApplier) {
                I.d_2.J();
                throw null;
            }
            composer.d0();
            if (composer.O) {
                composer.m(nodeConstructor);
            } else {
                composer.m0();
            }
            I.d_2.W(composer, setNodePolicy, buttonsPolicy);
            I.d_2.W(composer, setNodeLocals, buttonsLocals);
            if (composer.O || !S2.j_2.a(composer.P(), buttonsKey)) {
                A.m_2.s(buttonsKey, composer, buttonsKey, setNodeKeyHash);
            }
            I.d_2.W(composer, setNodeModifier, buttonsModifier);
            U.q_2 cancelButtonModifier = J_2.a();
            // Cancel colors are built around the primary text color, while the connect button
            // below uses the accent.
            F.p_2 cancelButtonColors = F.q_2.c(0L, labelColor, composer, 13);
            Q.c_2 cancelLabel = FormLabelComposables.cancelButtonComposable;
            // The cancel button invokes the dismiss handler passed in.
            W0.e(this.onDismiss, cancelButtonModifier, false, null, cancelButtonColors, null, null, null, null, cancelLabel, composer, 805306368, 492);
            composer.Z(-68983210);
            R2.h_2 onConnect = this.onConnect;
            // The connect action is rebuilt when either the connect handler or the token
            // state changes, so it never holds stale references.
            boolean actionChanged = composer.g(onConnect) | composer.g(selectedTokenState);
            Object connectAction = composer.P();
            if (actionChanged || connectAction == empty) {
                // The action gets the state holders themselves, not the values read earlier in
                // this pass, together with onConnect.
                connectAction = new AddCameraAction(onConnect, urlState, errorState, usernameState, passwordState, rememberMeState, labelState, selectedTokenState, scaleWidthState);
                composer.j0(connectAction);
            }
            R2.a onConnectClick = (R2.a) connectAction;
            composer.r(false);
            W0.b(onConnectClick, J_2.a(), false, null, F.q_2.a(accent, 0L, 0L, 0L, composer, 14), null, null, null, null, FormLabelComposables.connectButtonComposable, composer,
                    805306368, 492);
            // The first r(true) closes the button row and the second closes the outer card column,
            // the two nodes still open at this point.
            composer.r(true);
            composer.r(true);
        } else {
            // Reached only in the skip case checked at the top of the method; nothing in the card
            // is emitted on this path.
            composer.U();
        }
        return E2.z_2.a;
    }
}
