/*
 * Dispatches one of five zero-argument actions over one target object, chosen by kind and fixed at
 * construction. Kind 0 hands a list of names to a launcher. Kind 1 delegates to q3.Q_2.d. Kind 2
 * logs an IP camera connection. Kind 3 builds a descriptor of enum constant names, and any other
 * kind calls h(0.0f) on the target. A kind paired with a target of the wrong type fails with
 * ClassCastException on invoke.
 */
package app.camera;

import I.i0_2;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActionHandler implements R2.Function0 {
    public final int kind;
    public final Object target;

    public ActionHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                A1.b_2 permissionsState = (A1.b_2) this.target;
                a3.n_2 launcher = permissionsState.e;
                E2.Unit unit = E2.Unit.INSTANCE;
                // With no launcher, unit is set to null so the check below throws
                // IllegalStateException rather than returning quietly.
                if (launcher != null) {
                    Iterable iterable = permissionsState.b;
                    // Copies field a_2 of each element of b, in iteration order, into one String
                    // array that goes to launcher.h0 in a single call.
                    ArrayList arrayList = new ArrayList(F2.n_2.m0(iterable, 10));
                    Iterator it = iterable.iterator();
                    while (it.hasNext()) {
                        arrayList.add(((A1.f_2) it.next()).a_2);
                    }
                    launcher.h0((String[]) arrayList.toArray(new String[0]));
                    unit = E2.Unit.INSTANCE;
                } else {
                    unit = null;
                }
                if (unit != null) {
                    return unit;
                }
                throw new IllegalStateException("ActivityResultLauncher cannot be null");
            case 1:
                o3.f_2 source = (o3.f_2) this.target;
                return q3.Q_2.d(source, source.k);
            case 2:
                Log.d("IpCameraSource", "IP camera connected: " + ((p2.f_2) this.target).b);
                return E2.Unit.INSTANCE;
            case 3:
                q3.v_2 enumSource = (q3.v_2) this.target;
                // getClass() throws NullPointerException here if target is null, before field a is
                // read.
                enumSource.getClass();
                Enum[] values = enumSource.a;
                // The descriptor is sized to the constant count, and each name is added with
                // false; an enum of three constants gives three entries in declaration order.
                q3.T_2 descriptor = new q3.u_2(values.length);
                for (Enum entry : values) {
                    descriptor.m(entry.name(), false);
                }
                return descriptor;
            default:
                ((i0_2) this.target).h(0.0f);
                return E2.Unit.INSTANCE;
        }
    }
}
