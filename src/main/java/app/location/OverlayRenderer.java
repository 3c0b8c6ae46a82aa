/*
 * Draws a caption box of text lines in the bottom-left corner of a frame and, when a logo bitmap
 * is set, a small framed logo in the top-right corner. buildOverlayLines builds the caption from
 * the clock and LocationTracker readings, rebuilding it only when the whole-second value changes.
 * drawOverlay lays those lines out with every size scaled to the frame's shorter side. The paints
 * and the cache are static and shared; both methods are synchronized, since one sets the shared
 * text paint's size and the other replaces the shared cache.
 */
package app.location;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * 在錄影畫面上繪製時間與 GPS 資訊。
 */
public final class OverlayRenderer {

    public static final OverlayRenderer INSTANCE = new OverlayRenderer();

    public static final java.text.SimpleDateFormat timeFormat =
            new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss", java.util.Locale.TAIWAN);

    /**
     * Optional logo; while it is null, drawOverlay skips the top-right badge.
     */
    public static Bitmap logoBitmap;

    public static final Paint textPaint;
    public static final Paint backgroundPaint;
    public static final Paint bitmapPaint;

    static {
        // Anti-aliased bold text with a black drop shadow, so it stays readable over bright
        // frames.
        Paint paint = new Paint(1);
        paint.setColor(-1);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        paint.setShadowLayer(3f, 1.5f, 1.5f, Color.BLACK);
        textPaint = paint;

        Paint paint2 = new Paint(1);
        paint2.setColor(Color.argb(110, 0, 0, 0));
        backgroundPaint = paint2;

        // Flags 3 turn on anti-aliasing and bitmap filtering for the scaled logo, which is drawn
        // at alpha 190 of 255.
        Paint paint3 = new Paint(3);
        paint3.setAlpha(190);
        bitmapPaint = paint3;
    }

    public final synchronized void drawOverlay(Canvas canvas, int w, int h, List lines) {
        Intrinsics.checkNotNullParameter(lines, "lines");
        // Every size comes from the shorter side; e.g. a 1920x1080 frame gives size 36.72, pad
        // 18.36 and lineHeight about 47.0, so three lines make blockHeight about 141.0 + 22.0 =
        // 163.0 and a box from y ≈ 898.6 to 1061.6.
        float fminf = Math.min(w, h);
        float size = 0.034f * fminf;
        textPaint.setTextSize(size);
        float pad = 0.5f * size;
        float lineHeight = 1.28f * size;
        float contentWidth = 0.0f;
        for (String s : (List<String>) lines) {
            contentWidth = Math.max(contentWidth, textPaint.measureText((String) s));
        }
        // Clamping keeps the box's right edge, contentWidth + 3*pad, at or left of w - pad; longer
        // lines are still drawn in full and run past the box.
        contentWidth = Math.min(contentWidth, w - 4 * pad);
        float blockHeight = (lines.size() * lineHeight) + 1.2f * pad;
        float bottom = h - pad;
        float top = bottom - blockHeight;
        RectF rectF = new RectF(pad, top, 2 * pad + (contentWidth + pad), bottom);
        canvas.drawRoundRect(rectF, pad, pad, backgroundPaint);
        // The first baseline sits 0.6*pad below the box top plus one text size, about 946.3 in the
        // 1080-high example.
        float y = (top + pad * 0.6f) + size;
        for (String line : (List<String>) lines) {
            canvas.drawText((String) line, 2 * pad, y, textPaint);
            y += lineHeight;
        }
        Bitmap bitmap = logoBitmap;
        if (bitmap != null) {
            float size2 = 0.05f * fminf;
            // The logo keeps its aspect ratio at a height of 5% of the shorter side; a 200x100
            // bitmap on a 1080-high frame becomes 108x54.
            float logoWidth = (bitmap.getWidth() * size2) / bitmap.getHeight();
            float right = (w - 1.5f * pad);
            float y2 = (1.5f * pad);
            RectF rectF2 = new RectF(right - logoWidth, y2, right, y2 + size2);
            // The backing box extends 0.6*pad past the logo on each side and 0.4*pad above and
            // below it.
            canvas.drawRoundRect(new RectF(rectF2.left - pad * 0.6f, (rectF2.top - pad * 0.4f),
                            rectF2.right + pad * 0.6f, (rectF2.bottom + pad * 0.4f)),
                    pad, pad, backgroundPaint);
            canvas.drawBitmap(bitmap, (Rect) null, rectF2, bitmapPaint);
        }
    }

    public static long lastSecond = -1;
    public static Object cachedLines = CollectionsKt.emptyList();

    public final synchronized List buildOverlayLines(long sec) {
        // sec is treated as epoch milliseconds, and dividing by 1000 gives the whole-second key.
        // Every call within the same second returns the same cached list object, even if speed or
        // location changed meanwhile.
        long j = sec / 1000;
        if (j == lastSecond) {
            return (List) cachedLines;
        } else {
            lastSecond = j;
            String l;
            // Speed is appended to the time line only when LocationTracker has a value, truncated
            // to whole km/h.
            Number speedVal = LocationTracker.getSpeedKmh();
            if (speedVal != null) {
                int sv = speedVal.intValue();
                l = "  時速 " + sv + " km/h";
            } else l = "";
            String line1 = timeFormat.format(new Date(sec)) + l;
            String line2 = LocationTracker.getCoordinatesText();
            ArrayList lines = new ArrayList(3);
            lines.add(line1);
            // The address line appears only when it is non-empty, so the list holds two or three
            // entries; the GPS line always comes last, with a placeholder while coordinates are
            // empty.
            if (LocationTracker.addressText.length() > 0) {
                lines.add(LocationTracker.addressText);
            }
            lines.add(line2.length() > 0 ? "GPS " + line2 : "GPS 定位中…");
            cachedLines = lines;
            return lines;
        }
    }
}
