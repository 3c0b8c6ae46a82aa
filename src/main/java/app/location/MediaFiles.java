package app.location;

import android.content.Context;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class MediaFiles {

    public final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    /**
     * A null MIME type counts as empty. The "/video/" path check catches providers that report no
     * type.
     */
    public static boolean isVideo(Context c, Uri uri) {
        String mimeType = c.getContentResolver().getType(uri);
        return (mimeType == null ? "" : mimeType).startsWith("video") || uri.toString().contains("/video/");
    }

    /**
     * Locale.US keeps the stamp in ASCII digits. Two calls within the same second give the same
     * name.
     */
    public static String fileName(long time, String extension) {
        return "違規_" + dateFormat.format(new Date(time)) + "." + extension;
    }
}
