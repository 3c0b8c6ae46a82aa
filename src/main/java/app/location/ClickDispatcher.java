package app.location;

import android.view.View;

import com.dalnovex.traffic.MainActivity;
import com.dalnovex.traffic.ReportEditActivity;

/**
 * Every kind ends in action.a(). Kinds 0 and 1 first read a static field, which loads that
 * activity class.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final R0.a_2 action;
    public final int kind;

    public ClickDispatcher(R0.a_2 action, int i) {
        this.kind = i;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                int i = MainActivity.MODE_UNSET;
                this.action.a();
                return;
            case 1:
                int i2 = ReportEditActivity.INIT_MARKER;
                this.action.a();
                return;
            default:
                this.action.a();
                return;
        }
    }
}
