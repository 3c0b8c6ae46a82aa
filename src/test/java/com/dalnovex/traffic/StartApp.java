/*
 * Starts MainActivity under Robolectric on a fixed 360x760dp xhdpi screen and lets queued
 * main-thread work run. It then prints the visible texts and saves a PNG of the window. If an
 * AlertDialog is showing, it prints and saves that too, using the same print and shot helpers.
 */
package com.dalnovex.traffic;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start with Robolectric as the host (not a test; surefire's default includes skip it):
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * It grants nothing, prints the texts on the screen and of a dialog, and writes target/start-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs tasks posted to the main thread during start, so a dialog shown from one of them
		// exists before the check below.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("== screen ==");
		print(root);
		shot(root, "target/start-screen.png");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			View dialogRoot = dialog.getWindow().getDecorView();
			System.out.println("== dialog ==");
			print(dialogRoot);
			shot(dialogRoot, "target/start-dialog.png");
		}
	}

	static void print(View v) {
		// A view that is not VISIBLE is skipped along with its whole subtree, and empty texts
		// print nothing.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}

	static void shot(View v, String path) throws Exception {
		// xhdpi doubles dp, so the screen is 720x1520 px. The view must already be laid out,
		// because createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + new File(path).getAbsolutePath());
	}
}
