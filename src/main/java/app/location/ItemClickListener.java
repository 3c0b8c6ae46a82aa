package app.location;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.dalnovex.traffic.ReportEditActivity;

/**
 * A media tile tap: shows the photo or plays the video in another app.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final ReportEditActivity activity;
    public final Uri uri;
    public final int kind;

    public ItemClickListener(ReportEditActivity activity, Uri uri, int i) {
        this.activity = activity;
        this.uri = uri;
        this.kind = i;
    }

    @Override
    public final void onClick(View view) {
        String type = MediaFiles.isVideo(activity, uri) ? "video/*" : "image/*";
        // The read grant lets the viewing app open this content URI without a permission of its
        // own.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // When no installed app handles the type, startActivity throws ActivityNotFoundException
        // and a short toast says so.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "找不到可以開啟的 App", Toast.LENGTH_SHORT).show();
        }
    }
}
