package app.location;

import kotlin.jvm.functions.Function0;

import android.view.View;

import com.dalnovex.traffic.MainActivity;
import com.dalnovex.traffic.ReportEditActivity;

/**
 * Every kind ends in action.invoke(). Kinds 0 and 1 first read a static field, which loads that
 * activity class.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final Function0<?> action;
    public final int kind;

    public ClickDispatcher(Function0<?> action, int i) {
        this.kind = i;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                int i = MainActivity.MODE_UNSET;
                this.action.invoke();
                return;
            case 1:
                int i2 = ReportEditActivity.INIT_MARKER;
                this.action.invoke();
                return;
            default:
                this.action.invoke();
                return;
        }
    }
}
