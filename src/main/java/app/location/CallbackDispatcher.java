/*
 * Supplies function callbacks picked by kind. Kind 0 draws the timestamped overlay onto each
 * camera effect frame, rotating the canvas so the text is laid out upright whatever the frame's
 * rotation. Kinds 2 and 4 return a constant or list-derived boolean, and the rest return null. The
 * LoopService constructor ignores its argument and selects kind 0.
 */
package app.location;

import androidx.arch.core.util.Function;
import androidx.camera.effects.Frame;
import kotlin.jvm.internal.Intrinsics;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.Size;

import com.dalnovex.traffic.LoopService;

import java.util.List;

public final class CallbackDispatcher implements Function {
    public final int kind;

    public CallbackDispatcher(int i) {
        this.kind = i;
    }

    public CallbackDispatcher(LoopService loopService) {
        this.kind = 0;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                Frame frame = (Frame) obj;
                Intrinsics.checkNotNull(frame);
                Canvas canvas = frame.getOverlayCanvas();
                // Clearing with a transparent color first leaves only this frame's text on the
                // overlay.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                Size size = frame.getSize();
                int width = size.getWidth();
                int height = size.getHeight();
                int i2 = frame.getRotationDegrees();
                // normalize the rotation into 0..359 degrees
                int i3 = (i2 % 360 + 360) % 360;
                // At 90 or 270 degrees, width and height are swapped so drawing uses upright
                // dimensions; for example, a 1920x1080 frame at rotation 90 is drawn as 1080 wide
                // and 1920 high.
                int i4 = i3 % 180;
                int i5 = i4 == 0 ? width : height;
                if (i4 != 0) {
                    height = width;
                }
                Matrix matrix = new Matrix();
                matrix.setRotate(-i3);
                RectF rectF = new RectF(0.0f, 0.0f, i5, height);
                // Rotating the upright rectangle by minus the rotation and then shifting by its
                // mapped left and top moves it back to the origin. In the 90-degree example the
                // rectangle maps to x 0..1920 and y -1080..0, so a y shift of 1080 fits it exactly
                // inside the 1920x1080 buffer.
                matrix.mapRect(rectF);
                matrix.postTranslate(-rectF.left, -rectF.top);
                // save and restore keep the rotation from applying to anything drawn on the canvas
                // afterwards.
                canvas.save();
                canvas.concat(matrix);
                OverlayRenderer overlayRenderer = OverlayRenderer.INSTANCE;
                overlayRenderer.drawOverlay(canvas, i5, height, overlayRenderer.buildOverlayLines(System.currentTimeMillis()));
                canvas.restore();
                return Boolean.TRUE;
            case 2:
                return Boolean.TRUE;
            case 3:
                return null;
            case 4:
                // True when any element is Boolean.TRUE; an empty list gives false.
                return Boolean.valueOf(((List) obj).contains(Boolean.TRUE));
            case 7:
                return null;
            default:
                return null;
        }
    }
}
