/*
 * Builds the app's views in code: rounded backgrounds, buttons, text views, a title bar and a row
 * of status chips, all using the shared color constants and dp sizes converted through dpToPx.
 * Click handling goes to ClickDispatcher, ActivityClickListener and ReportClickListener objects
 * created here. applyInsetPadding installs a WindowInsetsPadding listener that adds system-bar and
 * keyboard insets on top of the padding the layout has at the time of the call.
 */
package app.location;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Static UI helpers + shared theme colors.
 */
public final class ViewFactory {

    public static final int colorNavy = Color.parseColor("#163D73");
    public static final int colorNavyDark = Color.parseColor("#0E2A52");
    public static final int colorOrange = Color.parseColor("#F26A00");
    public static final int colorRed = Color.parseColor("#D93025");
    public static final int colorGreen = Color.parseColor("#1E8E3E");
    public static final int colorGray = Color.parseColor("#5F6B7A");

    public static final int colorBackground = Color.parseColor("#F3F5F9");
    public static final int colorWhite = -1;
    public static final int colorText = Color.parseColor("#1B2430");

    /**
     * The corner radius is given in dp; a strokeColor of 0 means no border, and any other value
     * draws a 1 dp border in that color.
     */
    public static GradientDrawable createRoundedBackground(Context c, int color, int dpCorner, int strokeColor) {
        Intrinsics.checkNotNullParameter(c, "c");
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(ViewFactory.dpToPx(c, dpCorner));
        if (strokeColor != 0) {
            gradientDrawable.setStroke(ViewFactory.dpToPx(c, 1), strokeColor);
        }
        return gradientDrawable;
    }

    public static int dpToPx(Context c, int dp) {
        Intrinsics.checkNotNullParameter(c, "c");
        // Unit 1 is dip, so the result scales with screen density, and the cast truncates; e.g. at
        // density 2.625, 10 dp gives 26.25 and returns 26.
        return (int) TypedValue.applyDimension(1, dp, c.getResources().getDisplayMetrics());
    }

    public static Button createButton(ComponentActivity host, String text, int bgColor, int textColor, Function0<?> onClick) {
        Button button = new Button(host);
        button.setText(text);
        button.setAllCaps(false);
        // setTextSize(float) reads 15 as sp.
        button.setTextSize(15.0f);
        button.setTextColor(textColor);
        button.setBackground(ViewFactory.createRoundedBackground(host, bgColor, 10, 0));
        button.setPadding(ViewFactory.dpToPx(host, 14), ViewFactory.dpToPx(host, 8),
                ViewFactory.dpToPx(host, 14), ViewFactory.dpToPx(host, 8));
        // Both minimum-height settings are applied, so the button is at least 46 dp tall whichever
        // one the measurement uses.
        button.setMinHeight(ViewFactory.dpToPx(host, 46));
        button.setMinimumHeight(ViewFactory.dpToPx(host, 46));
        // Removing the state list animator drops the platform's press elevation change, so the
        // flat rounded background stays as drawn.
        button.setStateListAnimator(null);
        button.setOnClickListener(new ClickDispatcher(onClick, 2));
        return button;
    }

    /**
     * The size goes to setTextSize(float), which reads it as sp; bold switches to the default bold
     * typeface, and otherwise the view keeps its default.
     */
    public static TextView createTextView(Activity a, String text, float px, int color, boolean bold) {
        Intrinsics.checkNotNullParameter(text, "s");
        TextView textView = new TextView(a);
        textView.setText(text);
        textView.setTextSize(px);
        textView.setTextColor(color);
        if (bold) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return textView;
    }

    public static LinearLayout createTitleBar(ComponentActivity host, String title) {
        LinearLayout linearLayout = new LinearLayout(host);
        // Horizontal row (orientation 0) with children centred vertically (gravity 16) on the dark
        // navy background.
        linearLayout.setOrientation(0);
        linearLayout.setGravity(16);
        linearLayout.setBackgroundColor(ViewFactory.colorNavyDark);
        linearLayout.setPadding(
                ViewFactory.dpToPx(host, 10),
                ViewFactory.dpToPx(host, 10),
                ViewFactory.dpToPx(host, 10),
                ViewFactory.dpToPx(host, 10));

        // Back-arrow text; a click runs an ActivityClickListener built from the host and 1.
        TextView textView = new TextView(host);
        textView.setText("‹");
        textView.setTextSize(30.0f);
        textView.setTextColor(-1);
        textView.setPadding(
                ViewFactory.dpToPx(host, 4),
                0,
                ViewFactory.dpToPx(host, 12),
                ViewFactory.dpToPx(host, 4));
        textView.setOnClickListener(new ActivityClickListener(host, 1));
        linearLayout.addView(textView);

        ImageView imageView = new ImageView(host);
        imageView.setImageResource(2131099734);
        imageView.setAdjustViewBounds(true);
        // The image is fixed at 26 dp high and wraps its width, and adjustViewBounds keeps the
        // drawable's aspect ratio.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(-2, ViewFactory.dpToPx(host, 26)));
        linearLayout.addView(imageView);

        // A 1x20 dp vertical divider, with 10 dp margins on both sides, separates the image from
        // the title.
        View view = new View(host);
        view.setBackgroundColor(1728053247);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewFactory.dpToPx(host, 1), ViewFactory.dpToPx(host, 20));
        layoutParams.setMargins(
                ViewFactory.dpToPx(host, 10),
                0,
                ViewFactory.dpToPx(host, 10),
                0);
        view.setLayoutParams(layoutParams);
        linearLayout.addView(view);

        linearLayout.addView(ViewFactory.createTextView(host, title, 17.0f, -1, true));
        return linearLayout;
    }

    public static void applyInsetPadding(LinearLayout linearLayout, boolean z, boolean z2) {
        Intrinsics.checkNotNullParameter(linearLayout, "v");
        // The padding present now becomes the fixed base, so each later inset dispatch replaces
        // the earlier inset padding instead of adding to it; call this only after the layout's own
        // padding is set.
        int paddingLeft = linearLayout.getPaddingLeft();
        int paddingTop = linearLayout.getPaddingTop();
        int paddingRight = linearLayout.getPaddingRight();
        int paddingBottom = linearLayout.getPaddingBottom();
        // z decides whether the top system-bar inset is added and z2 the bottom one; left and
        // right insets are always added.
        linearLayout.setOnApplyWindowInsetsListener(new WindowInsetsPadding(paddingLeft, paddingTop,
                z, paddingRight, paddingBottom, z2));
    }

    /**
     * Fills row with one equal-width button per ReportStore status, the selected one in navy. Each
     * button gets ReportClickListener(host, index, mode).
     */
    public static void fillStatusRow(ComponentActivity host, LinearLayout row, int selectedIndex, int mode) {
        // Clearing first lets the row be rebuilt with a new selection; an index outside 0..3
        // leaves every chip unselected.
        row.removeAllViews();
        int i = 0;
        for (String s : ReportStore.statuses) {
            final int index = i++;
            boolean selected = selectedIndex == index;
            TextView b = new TextView(host);
            b.setText(s);
            b.setTextSize(14);
            b.setGravity(Gravity.CENTER);
            b.setTextColor(selected ? Color.WHITE : colorNavy);
            // Every chip has a 1 dp navy border; the selected one is filled navy with white text,
            // and the others are white with navy text.
            b.setBackground(createRoundedBackground(host, selected ? colorNavy : Color.WHITE, 10, colorNavy));
            b.setPadding(0, dpToPx(host, 9), 0, dpToPx(host, 9));
            b.setOnClickListener(new ReportClickListener(host, index, mode));
            // Width 0 with weight 1 splits the row equally among the four chips, and each chip
            // after the first gets a 6 dp left gap.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1);
            if (index > 0) lp.leftMargin = dpToPx(host, 6);
            row.addView(b, lp);
        }
    }
}
