/*
 * Returns the single SurfaceViewRenderer captured at construction as the view for a given context,
 * after removing it from any ViewGroup that currently holds it. Both kind branches do the same
 * thing. The context is only checked, so every call returns the same view instance.
 */
package app.camera;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import org.webrtc.SurfaceViewRenderer;

public final class RendererDetacher implements R2.Function1 {
    public final int kind;
    public final SurfaceViewRenderer renderer;

    public RendererDetacher(SurfaceViewRenderer renderer, int kind) {
        this.kind = kind;
        this.renderer = renderer;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                Context context = (Context) obj;
                S2.Intrinsics.e("ctx", context);
                View view = this.renderer;
                ViewParent parent = view.getParent();
                // Detach from any previous parent before the view is reused.
                ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                // A parent that is not a ViewGroup is left in place, and with no parent nothing is
                // removed. Android rejects adding a view that already has a parent, so this
                // removal must come before the caller attaches the returned view.
                if (viewGroup != null) {
                    viewGroup.removeView(view);
                }
                return view;
            default:
                Context context2 = (Context) obj;
                S2.Intrinsics.e("ctx", context2);
                View view2 = this.renderer;
                ViewParent parent2 = view2.getParent();
                ViewGroup viewGroup2 = parent2 instanceof ViewGroup ? (ViewGroup) parent2 : null;
                if (viewGroup2 != null) {
                    viewGroup2.removeView(view2);
                }
                return view2;
        }
    }
}
