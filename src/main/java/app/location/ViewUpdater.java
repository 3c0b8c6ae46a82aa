/*
 * Runs one MainActivity UI step chosen by kind: fading in the preview, refreshing the controls,
 * hiding the saved bar and resetting its background, or asking the preview, controls and message
 * box to lay out again. Each view field is checked before use, and one that was never assigned
 * throws an uninitialized-property exception instead of a NullPointerException.
 */
package app.location;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import com.dalnovex.traffic.MainActivity;

public final class ViewUpdater implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public ViewUpdater(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                View view = mainActivity.previewView;
                if (view != null) {
                    // animate() starts the fade to full opacity over 120 ms by itself, so no start
                    // call is needed.
                    view.animate().alpha(1.0f).setDuration(120L);
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("previewView");
                    throw null;
                }
            case 1:
                mainActivity.updateUi();
                break;
            case 2:
                View view2 = mainActivity.savedBar;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("savedBar");
                    throw null;
                }
                // The saved bar is hidden (8 is GONE) before its rounded background is replaced,
                // so the change happens while it is not visible.
                view2.setVisibility(8);
                View view3 = mainActivity.savedBar;
                if (view3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("savedBar");
                    throw null;
                }
                view3.setBackground(ViewFactory.createRoundedBackground(mainActivity, -434205122, 20, 0));
                break;
            case 3:
                View view4 = mainActivity.previewView;
                if (view4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("previewView");
                    throw null;
                }
                // requestLayout only schedules a new layout pass; all three requests are handled
                // in that next pass, not immediately.
                view4.requestLayout();
                View view5 = mainActivity.controls;
                if (view5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("controls");
                    throw null;
                }
                view5.requestLayout();
                View view6 = mainActivity.msgBox;
                if (view6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("msgBox");
                    throw null;
                }
                view6.requestLayout();
                break;
            default:
                View view7 = mainActivity.savedBar;
                if (view7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("savedBar");
                    throw null;
                }
                // The default kind only hides the saved bar and leaves its background as it is.
                view7.setVisibility(8);
                break;
        }
    }
}
