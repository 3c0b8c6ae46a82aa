/*
 * Recomputes a view's padding on every insets dispatch as a fixed base padding plus the current
 * system-bar, display-cutout and keyboard insets.
 */
package app.location;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import kotlin.jvm.internal.Intrinsics;

/**
 * Applies system bar + IME insets as padding so content doesn't overlap the
 * status bar / nav bar.
 */
public final class WindowInsetsPadding implements View.OnApplyWindowInsetsListener {

    public final int paddingLeft;
    public final int paddingTop;
    /**
     * When false, the top bar inset is ignored and only paddingTop is used.
     */
    public final boolean applyTopInset;
    public final int paddingRight;
    public final int paddingBottom;
    public final boolean applyBottomInset;

    public WindowInsetsPadding(int paddingLeft, int paddingTop, boolean applyTopInset,
                               int paddingRight, int paddingBottom, boolean applyBottomInset) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.applyTopInset = applyTopInset;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.applyBottomInset = applyBottomInset;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets ins) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(ins, "ins");
        // Bars and cutout are merged into one inset, and the left and right sides always include
        // it.
        Insets bars = ins.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
        Insets ime = ins.getInsets(WindowInsets.Type.ime());
        // The bottom takes the larger of the bar inset and the keyboard inset, not their sum; e.g.
        // a base of 16 with a 48 nav bar and an 800 keyboard gives 816, and 64 with the keyboard
        // hidden.
        view.setPadding(paddingLeft + bars.left,
                paddingTop + (applyTopInset ? bars.top : 0),
                paddingRight + bars.right,
                paddingBottom + Math.max(applyBottomInset ? bars.bottom : 0, ime.bottom));
        // The insets are returned unconsumed, so child views still receive them.
        return ins;
    }
}
