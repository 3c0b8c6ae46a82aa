/*
 * Click handler that finishes the activity it was constructed with, whichever view triggered the
 * click.
 */
package app.location;

import android.app.Activity;
import android.view.View;

/**
 * The title bar's back arrow: closes the screen.
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final Activity activity;
    public final int kind;

    public ActivityClickListener(Activity activity, int i) {
        this.activity = activity;
        this.kind = i;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
