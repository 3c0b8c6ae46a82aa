/*
 * Adapts a Kotlin zero-argument function into a view click listener. The clicked view is ignored
 * and the function's return value is discarded, so kind changes nothing about the outcome.
 */
package app.location;

import kotlin.jvm.functions.Function0;

import android.view.View;

/**
 * Every kind ends in action.invoke().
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
                this.action.invoke();
                return;
            case 1:
                this.action.invoke();
                return;
            default:
                this.action.invoke();
                return;
        }
    }
}
