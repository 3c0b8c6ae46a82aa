/*
 * Runnable that puts a bitmap into an ImageView, or shows the platform report-image icon when the
 * bitmap is null. Like any view call, it must run on the thread that owns the view. Both switch
 * branches currently behave the same way.
 */
package app.location;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class ImageSetter implements Runnable {
    /**
     * Picks the switch branch in run(); mode 0 and every other value end in the same result.
     */
    public final int mode;
    public final Bitmap bitmap;
    public final ImageView imageView;

    public ImageSetter(Bitmap bitmap, ImageView imageView, int i) {
        this.mode = i;
        this.bitmap = bitmap;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        Bitmap bitmap = this.bitmap;
        ImageView imageView = this.imageView;
        switch (this.mode) {
            case 0:
                // A null bitmap stands for an image that could not be loaded, so a placeholder
                // icon is shown instead of an empty view.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    return;
                } else {
                    imageView.setImageResource(android.R.drawable.ic_menu_report_image);
                    return;
                }
            default:
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    return;
                } else {
                    imageView.setImageResource(android.R.drawable.ic_menu_report_image);
                    return;
                }
        }
    }
}
