/*
 * Provides the zero-argument actions behind the main screen and the loop service, chosen by the
 * kind passed in with a context. Kinds 0 to 4 cast the context to MainActivity and either open
 * another screen, toggle the microphone, stop loop recording or cycle the capture mode, or return
 * the activity's private preferences. Any other kind casts the context to LoopService and returns
 * its loop cache directory. Pairing a kind with a context of the other type throws
 * ClassCastException when invoke runs.
 */
package app.location;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.dalnovex.traffic.LoopService;
import com.dalnovex.traffic.MainActivity;
import com.dalnovex.traffic.ReportListActivity;

import java.io.File;

public final class ActionSupplier implements Function0<Object> {
    public final int kind;
    public final ContextWrapper context;

    public ActionSupplier(ContextWrapper contextWrapper, int i) {
        this.kind = i;
        this.context = contextWrapper;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 to 3 return Unit because they act only through side effects; kind 4 and the
        // default return a value the caller uses.
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.context;
                mainActivity.startActivity(new Intent((Context) mainActivity, (Class<?>) ReportListActivity.class));
                return Unit.INSTANCE;
            case 1:
                MainActivity mainActivity2 = (MainActivity) this.context;
                // The microphone setting changes only when no activity recording is active and the
                // loop service is not recording; otherwise the click does nothing.
                if (mainActivity2.activeRecording == null) {
                    if (!LoopService.recording) {
                        if (mainActivity2.hasPermission("android.permission.RECORD_AUDIO")) {
                            mainActivity2.micEnabled = !mainActivity2.micEnabled;
                            mainActivity2.getPrefs().edit().putBoolean("mic", mainActivity2.micEnabled).apply();
                            mainActivity2.updateUi();
                        } else {
                            // Without the permission the flag is not flipped here; the launcher
                            // requests it instead.
                            mainActivity2.permissionLauncher.launch(new String[]{"android.permission.RECORD_AUDIO"});
                        }
                    }
                }
                return Unit.INSTANCE;
            case 2:
                MainActivity mainActivity3 = (MainActivity) this.context;
                if (mainActivity3.activeRecording == null) {
                    // While the loop service records, this button asks for confirmation to stop. A
                    // nonzero markTime selects the message saying the part recorded so far will be
                    // saved; otherwise the message warns that temporary footage is deleted.
                    // Confirming runs DialogClickListener kind 2, which sends the stop action to
                    // LoopService.
                    if (LoopService.recording) {
                        LoopService loopService = mainActivity3.loopService;
                        new AlertDialog.Builder((Context) mainActivity3).setTitle("停止行車錄影？").setMessage((loopService != null ? loopService.markTime : 0L) != 0 ? "正在存證，停止後會用已經錄到的部分存檔。" : "暫存的影片會刪掉（已存證的影片不受影響）。").setPositiveButton("停止", new DialogClickListener(mainActivity3, 2)).setNegativeButton("繼續錄", (DialogInterface.OnClickListener) null).show();
                    } else {
                        // cycle to the next capture mode
                        int ordinal = mainActivity3.mode - 1;
                        int next;
                        // mode holds 1, 2 or 3, so ordinal is 0, 1 or 2 and the cycle runs 1 to 2
                        // to 3 and back to 1; for example, mode 3 gives ordinal 2 and next 1. Any
                        // other mode throws NoWhenBranchMatchedException.
                        if (ordinal != 0) {
                            if (ordinal == 1) {
                                next = 3;
                            } else {
                                if (ordinal != 2) {
                                    throw new NoWhenBranchMatchedException();
                                }
                                next = 1;
                            }
                        } else {
                            next = 2;
                        }
                        mainActivity3.mode = next;
                        SharedPreferences.Editor editor = mainActivity3.getPrefs().edit();
                        int modeOrdinal = mainActivity3.mode - 1;
                        // The stored name is derived from the new mode: mode 2 stores "video",
                        // mode 3 stores "drive", and mode 1 or any other value stores "photo".
                        editor.putString("mode", modeOrdinal != 1 ? modeOrdinal != 2 ? "photo" : "drive" : "video").apply();
                        // Entering mode 3 hides the timer text (visibility 8 is GONE); a timerText
                        // that was never assigned throws instead.
                        if (mainActivity3.mode == 3) {
                            View view = mainActivity3.timerText;
                            if (view == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("timerText");
                                throw null;
                            }
                            view.setVisibility(8);
                        }
                        mainActivity3.updateUi();
                    }
                }
                return Unit.INSTANCE;
            case 3:
                MainActivity mainActivity4 = (MainActivity) this.context;
                // Opens the system app-details settings page for this package, addressed by a
                // "package" URI.
                mainActivity4.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", mainActivity4.getPackageName(), null)));
                return Unit.INSTANCE;
            case 4:
                return ((MainActivity) this.context).getSharedPreferences("hui", 0);
            default:
                // Returns the loop subdirectory of the service's cache directory, creating it and
                // any missing parents first.
                File file = new File(((LoopService) this.context).getCacheDir(), "loop");
                file.mkdirs();
                return file;
        }
    }
}
