package tasks;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Size;
import android.widget.ImageView;

import com.dalnovex.traffic.ReportEditActivity;

import app.location.ImageSetter;
import app.location.ViewFactory;

/**
 * Loads one tile's thumbnail off the main thread and hands it to ImageSetter on the main thread;
 * a failed load hands on null, which shows the placeholder.
 */
public final class ImageLoadTask implements Runnable {
    public final ReportEditActivity activity;
    public final Uri uri;
    public final ImageView imageView;
    public final int kind;

    public ImageLoadTask(ReportEditActivity activity, Uri uri, ImageView imageView, int i) {
        this.activity = activity;
        this.uri = uri;
        this.imageView = imageView;
        this.kind = i;
    }

    @Override
    public final void run() {
        Bitmap bitmap;
        try {
            int size = ViewFactory.dpToPx(activity, 104);
            bitmap = activity.getContentResolver().loadThumbnail(uri, new Size(size, size), null);
        } catch (Exception e) {
            bitmap = null;
        }
        activity.mainHandler.post(new ImageSetter(bitmap, imageView, 0));
    }
}
