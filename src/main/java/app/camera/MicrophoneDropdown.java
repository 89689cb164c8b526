/*
 * Draws the field and pop-up list of a dropdown in one of two modes, fixed by which constructor
 * was used. In mode 0 the text shown is selectedLabel itself; in mode 1 selectedLabel is an id,
 * looked up among the CameraOption entries of options. Both modes first complete their change
 * flags. They then show an L0_2.a field whose composable argument wraps a ToggleContent over
 * expandedState. Finally they call scope.a with the current expanded value, a remembered
 * FlagSetterAction and a DropdownItemsContent that lists options and forwards picks to onSelect.
 */
package app.camera;

import F.E0_2;
import F.L0_2;
import F.g1_2;
import F.m1_2;
import F.n1_2;

import camera.rtsp.CameraOption;

import java.util.Iterator;
import java.util.List;

import theme.AppColors;

public final class MicrophoneDropdown implements R2.f_2 {
    /**
     * Set only by the constructors, to 0 or 1. Any value other than 0 runs the id-lookup branch.
     */
    public final int mode;
    public final String selectedLabel;
    public final I.e0_2 expandedState;
    public final List options;
    public final R2.c_2 onSelect;

    /**
     * Argument order alone chooses the mode: a String first gives mode 0 and a List first gives
     * mode 1. Calling the other overload changes how selectedLabel is read.
     */
    public MicrophoneDropdown(String selectedLabel, I.e0_2 expandedState, List options, R2.c_2 onSelect) {
        this.mode = 0;
        this.selectedLabel = selectedLabel;
        this.expandedState = expandedState;
        this.options = options;
        this.onSelect = onSelect;
    }

    public MicrophoneDropdown(List options, String selectedLabel, I.e0_2 expandedState, R2.c_2 onSelect) {
        this.mode = 1;
        this.options = options;
        this.selectedLabel = selectedLabel;
        this.expandedState = expandedState;
        this.onSelect = onSelect;
    }

    @Override
    public final Object i(Object obj, Object obj2, Object obj3) {
        switch (this.mode) {
            case 0: {
                F.d0_2 scope = (F.d0_2) obj;
                I.q_2 composer = (I.q_2) obj2;
                int changedFlags = ((Number) obj3).intValue();
                S2.j_2.e("$this$ExposedDropdownMenuBox", scope);
                // When the bits in mask 6 are clear, the flags are completed from the scope. Bit 8
                // picks composer.g or composer.i, and a true result adds 4 while a false one adds
                // 2. For example, starting from 0 with g(scope) true gives 4.
                if ((changedFlags & 6) == 0) {
                    changedFlags |= ((changedFlags & 8) == 0 ? composer.g(scope) : composer.i(scope)) ? 4 : 2;
                }
                // Mask 19 tests bits 1, 2 and 16, and only a result of 18 lets composer.F() lead
                // to composer.U(). A flag word of 4 gives 4, so the field is drawn.
                if ((changedFlags & 19) != 18 || !composer.F()) {
                    String label = this.selectedLabel;
                    if (label == null) {
                        // Only null is replaced by this prompt; an empty string is shown as it is.
                        label = "Select microphone";
                    }
                    E0_2 defaults = E0_2.a_2;
                    g1_2 fieldColors = E0_2.c(0L, AppColors.textPrimary, AppColors.textSecondary, 0L, composer, 2147477503);
                    U.q_2 fieldModifier = scope.b(androidx.compose.foundation.layout.c_2.a);
                    // Stores one object per call site. When P() returns the sentinel I.m_2.a, a
                    // new ConfigLambdas(5) is made and passed to j0; otherwise the stored object
                    // is reused. Each slot in each mode uses its own Z key.
                    composer.Z(726126958);
                    Object remembered = composer.P();
                    if (remembered == I.m_2.a) {
                        remembered = new ConfigLambdas(5);
                        composer.j0(remembered);
                    }
                    composer.r(false);
                    L0_2.a(label, (R2.c_2) remembered, fieldModifier, false, true, null, null, null, null, Q.h_2.b(536373742, new ToggleContent(this.expandedState, 3), composer), null, null, null, false, null, null, null, false, 0, 0, null, null, fieldColors, composer, 805330992, 0, 0, 4193768);
                    // expandedState must hold a Boolean. It is read on every pass, so the menu
                    // follows its current value.
                    boolean expanded = ((Boolean) this.expandedState.getValue()).booleanValue();
                    I.e0_2 state = this.expandedState;
                    composer.Z(726150147);
                    Object dismissAction = composer.P();
                    if (dismissAction == I.m_2.a) {
                        // The dismiss action captures the same expandedState that the field and
                        // the items use, so all three act on one flag.
                        dismissAction = new FlagSetterAction(state, 6);
                        composer.j0(dismissAction);
                    }
                    composer.r(false);
                    // The last int passes bits of the completed flags onward: they are shifted
                    // left by 3, masked with 112, then OR-ed with 6. Flags of 4 give 32 and so 38;
                    // flags of 2 give 16 and so 22.
                    scope.a(expanded, (R2.a) dismissAction, null, null, false, null, AppColors.menuContainer, 0.0f, 0.0f, null, Q.h_2.b(-2050126457, new DropdownItemsContent(this.options, this.onSelect, this.expandedState, 0), composer), composer, 1572912, 6 | (changedFlags << 3 & 112), 956);
                } else {
                    composer.U();
                }
                return E2.z_2.a;
            }
            default: {
                F.d0_2 scope = (F.d0_2) obj;
                I.q_2 composer = (I.q_2) obj2;
                int changedFlags = ((Number) obj3).intValue();
                S2.j_2.e("$this$ExposedDropdownMenuBox", scope);
                if ((changedFlags & 6) == 0) {
                    changedFlags |= ((changedFlags & 8) == 0 ? composer.g(scope) : composer.i(scope)) ? 4 : 2;
                }
                if ((changedFlags & 19) != 18 || !composer.F()) {
                    List list = this.options;
                    String selectedId = this.selectedLabel;
                    Iterator it = list.iterator();
                    Object next;
                    // A linear search for the first option whose id matches selectedId through
                    // S2.j_2.a. With duplicate ids the earliest one wins, and an empty list or no
                    // match leaves next as null. Every element must be a CameraOption, or the cast
                    // throws.
                    do {
                        if (!it.hasNext()) {
                            next = null;
                            break;
                        }
                        next = it.next();
                    } while (!S2.j_2.a(((CameraOption) next).id, selectedId));
                    CameraOption cameraOption = (CameraOption) next;
                    String label = cameraOption != null ? cameraOption.label : null;
                    // No match, or a match whose label is null, shows an empty field instead of
                    // the prompt that mode 0 uses.
                    if (label == null) {
                        label = "";
                    }
                    E0_2 defaults = E0_2.a_2;
                    g1_2 fieldColors = E0_2.c(0L, AppColors.textPrimary, AppColors.textSecondary, 0L, composer, 2147477503);
                    U.q_2 fieldModifier = scope.b(androidx.compose.foundation.layout.c_2.a);
                    // Only this mode passes a text style, read from the l field of what
                    // composer.l(n1_2.a) returns. It also passes
                    // StreamingScreenComposables.fieldIcon.
                    C0.K_2 textStyle = ((m1_2) composer.l(n1_2.a)).l;
                    composer.Z(2134502891);
                    Object remembered = composer.P();
                    if (remembered == I.m_2.a) {
                        remembered = new ConfigLambdas(6);
                        composer.j0(remembered);
                    }
                    composer.r(false);
                    L0_2.a(label, (R2.c_2) remembered, fieldModifier, false, true, textStyle, null, null, StreamingScreenComposables.fieldIcon, Q.h_2.b(289077004, new ToggleContent(this.expandedState, 4), composer), null, null, null, false, null, null, null, false, 0, 0, null, null, fieldColors, composer, 905994288, 0, 0, 4193480);
                    boolean expanded = ((Boolean) this.expandedState.getValue()).booleanValue();
                    I.e0_2 state = this.expandedState;
                    composer.Z(2134528323);
                    Object dismissAction = composer.P();
                    if (dismissAction == I.m_2.a) {
                        dismissAction = new FlagSetterAction(state, 8);
                        composer.j0(dismissAction);
                    }
                    composer.r(false);
                    // Uses the same flag shift as mode 0, but the items content is built in mode 1
                    // of DropdownItemsContent.
                    scope.a(expanded, (R2.a) dismissAction, null, null, false, null, AppColors.menuContainer, 0.0f, 0.0f, null, Q.h_2.b(1640323155, new DropdownItemsContent(this.options, this.onSelect, this.expandedState, 1), composer), composer, 1572912, 6 | (changedFlags << 3 & 112), 956);
                } else {
                    composer.U();
                }
                return E2.z_2.a;
            }
        }
    }
}
