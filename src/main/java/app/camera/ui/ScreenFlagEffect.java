/*
 * Supplies the setup callbacks for two DisposableEffect uses, chosen by kind. For kind 0 it reads
 * the camera state from source, adds the keep-screen-on flag to the target activity's window while
 * STREAMING and clears it otherwise, then returns a WindowFlagRestorer for that activity. For any
 * other kind it passes a new CameraListener for the view model in source to owner.d().a and
 * returns a DisposableResult that holds the owner and that listener.
 */
package app.camera.ui;

import I.K_2;
import I.b1_2;

import observers.CameraListener;

import S2.j_2;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.t_2;

import app.camera.viewmodel.AppViewModel;
import app.camera.viewmodel.CameraState;

import app.ui.content.WindowFlagRestorer;

import effects.DisposableResult;

import R2.c_2;

/**
 * DisposableEffect callbacks: kind 0 keeps the screen on while streaming; other kinds register a
 * lifecycle observer for the view model.
 */
public final class ScreenFlagEffect implements c_2 {

    /**
     * target and source change meaning with kind: for kind 0 they are an Activity and a b1_2
     * holding a CameraState, otherwise a t_2 and an AppViewModel.
     */
    public final Object target;
    public final Object source;
    public final int kind;

    public ScreenFlagEffect(Object target, int kind, Object source) {
        this.kind = kind;
        this.target = target;
        this.source = source;
    }

    @Override
    public final Object invoke(Object p0) {
        if (kind == 0) {
            K_2 effectScope = (K_2) p0;
            j_2.e("$this$DisposableEffect", effectScope);
            if (((CameraState) ((b1_2) source).getValue()) == CameraState.STREAMING) {
                Activity act = (Activity) target;
                // A null activity or window skips the flag change, but the restorer is still
                // returned.
                if (act != null) {
                    Window window = act.getWindow();
                    if (window != null) {
                        // FLAG_KEEP_SCREEN_ON
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            } else {
                Activity act = (Activity) target;
                if (act != null) {
                    Window window = act.getWindow();
                    if (window != null) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            }
            return new WindowFlagRestorer(12, (Activity) target);
        }
        K_2 effectScope = (K_2) p0;
        j_2.e("$this$DisposableEffect", effectScope);

        // A new listener is built on each call, and the returned DisposableResult keeps that same
        // instance together with its owner.
        CameraListener observer = new CameraListener(2, (AppViewModel) source);
        t_2 owner = (t_2) target;
        (owner.d()).a(observer);
        return new DisposableResult(owner, 10, observer);
    }
}
