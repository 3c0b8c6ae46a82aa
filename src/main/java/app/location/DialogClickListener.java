/*
 * Handles positive dialog buttons for MainActivity, picked by kind. Kinds 0 and 1 first persist
 * that the intro or the drive intro was accepted, then request permissions or start drive
 * recording. Any other kind asks LoopService to stop by starting it with the "stop" action, the
 * path ActionSupplier kind 2 uses.
 */
package app.location;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalnovex.traffic.LoopService;
import com.dalnovex.traffic.MainActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public DialogClickListener(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                // apply writes the flag asynchronously, so the following call is not delayed by
                // disk I/O.
                mainActivity.getPrefs().edit().putBoolean("intro", true).apply();
                mainActivity.requestPermissions();
                break;
            case 1:
                MainActivity mainActivity2 = this.activity;
                mainActivity2.getPrefs().edit().putBoolean("driveIntro", true).apply();
                mainActivity2.startDriveRecording();
                break;
            default:
                MainActivity mainActivity3 = this.activity;
                mainActivity3.startService(new Intent((Context) mainActivity3, (Class<?>) LoopService.class).setAction("stop"));
                break;
        }
    }
}
