/*
 * Camera screen for recording traffic violations in one of three modes held in mode: photo, video
 * clip, or a looping dashcam run by LoopService. onCreate builds the whole view tree in code, then
 * shows the first-run intro, binds to a LoopService that is already recording, starts the camera,
 * or asks for permissions. Photo and clip captures read time, fix, address, county and speed at
 * the press and hand them, with the saved URI, to ResultTask or RecordingResultCallback. updateUi
 * redraws every control from mode, activeRecording, LoopService.recording and the granted
 * permissions, and is called after each change.
 */
package com.dalnovex.traffic;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.camera.core.CameraEffect;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.effects.OverlayEffect;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.MediaStoreOutputOptions;
import androidx.camera.video.PendingRecording;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.view.PreviewView;

import com.google.common.util.concurrent.ListenableFuture;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;

import app.location.ActionSupplier;
import app.location.CallbackDispatcher;
import app.location.ClickDispatcher;
import app.location.DialogClickListener;
import app.location.LocationTracker;
import app.location.MediaFiles;
import app.location.RecordingResultCallback;
import app.location.ReportRecord;
import app.location.ReportStore;
import app.location.ResultTask;
import app.location.ServiceBinder;
import app.location.ServiceListener;
import app.location.ViewFactory;
import app.location.ViewUpdater;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public final class MainActivity extends ComponentActivity implements ServiceListener {
	// 1 photo, 2 video, 3 drive.
	public int mode;
	/**
	 * Read from the "mic" preference, default true. toggleVideo adds audio only when this is true
	 * and RECORD_AUDIO is granted; it is also sent to LoopService as the "mic" extra.
	 */
	public boolean micEnabled;
	/**
	 * Non-null while a clip is recording: toggleVideo uses it to choose between stopping and
	 * starting, and updateUi uses it for the shutter label and the timer.
	 */
	public Recording activeRecording;
	/**
	 * Taken from elapsedRealtime, so the timer is not thrown off by changes to the wall clock.
	 */
	public long recordStart;
	/**
	 * Set while bound to the dashcam service, null otherwise; unbindLoopService checks it so the
	 * connection is unbound at most once.
	 */
	public LoopService loopService;
	/**
	 * Set when the camera was refused, so that onResume starts the camera if the user grants it in
	 * the system settings.
	 */
	public boolean pendingCameraPermission;
	public ImageCapture imageCapture;
	public VideoCapture<Recorder> videoCapture;

	public PreviewView previewView;
	public TextView timerText, savedBar, shutter, modeBtn, micBtn, listBtn;
	public LinearLayout controls, msgBox;

	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Built by ActionSupplier kind 4 on the first getValue; getPrefs casts the result to
	 * SharedPreferences.
	 */
	public final Lazy<Object> prefs = LazyKt.lazy(new ActionSupplier(this, 4));
	public final ActivityResultLauncher<String[]> permissionLauncher;

	/**
	 * On connect, the activity registers itself as the service's activityCallback, so the service
	 * can call updateUi and showSavedMessage on it.
	 */
	public final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			loopService = ((ServiceBinder) binder).service;
			loopService.activityCallback = MainActivity.this;
			updateUi();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			loopService = null;
		}
	};

	public MainActivity() {
		// Launchers must be registered before the activity reaches STARTED. Doing it in the
		// constructor meets that rule and lets the field be final.
		permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);
	}

	public final SharedPreferences getPrefs() {
		return (SharedPreferences) prefs.getValue();
	}

	@Override
	public final void onCreate(Bundle state) {
		super.onCreate(state);
		String stored = getPrefs().getString("mode", "photo");
		// Any stored value other than "video" or "drive", including the default "photo", gives
		// mode 1.
		mode = "video".equals(stored) ? 2 : "drive".equals(stored) ? 3 : 1;
		micEnabled = getPrefs().getBoolean("mic", true);

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		previewView = new PreviewView(this);
		// -1 is MATCH_PARENT: the preview fills the screen beneath the message box and the
		// overlay.
		root.addView(previewView, new FrameLayout.LayoutParams(-1, -1));

		// ---- 沒有相機權限時的提示 ----
		msgBox = new LinearLayout(this);
		msgBox.setOrientation(LinearLayout.VERTICAL);
		msgBox.setGravity(Gravity.CENTER);
		msgBox.setBackgroundColor(Color.BLACK);
		TextView need = ViewFactory.createTextView(this, "需要相機權限才能拍照、錄影", 16, Color.WHITE, true);
		need.setGravity(Gravity.CENTER);
		msgBox.addView(need);
		Button settings = ViewFactory.createButton(this, "開啟設定", ViewFactory.colorOrange, Color.WHITE, new ActionSupplier(this, 3));
		LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(-2, -2);
		slp.topMargin = ViewFactory.dpToPx(this, 12);
		msgBox.addView(settings, slp);
		// The message box covers the preview; updateUi shows it only while the camera permission
		// is missing.
		root.addView(msgBox, new FrameLayout.LayoutParams(-1, -1));

		// ---- 上方：錄影時間與存檔訊息；下方：按鈕列 ----
		LinearLayout overlay = new LinearLayout(this);
		overlay.setOrientation(LinearLayout.VERTICAL);
		int pd = ViewFactory.dpToPx(this, 12);
		overlay.setPadding(pd, pd, pd, pd);

		timerText = ViewFactory.createTextView(this, "", 16, Color.WHITE, true);
		timerText.setBackground(ViewFactory.createRoundedBackground(this, ViewFactory.colorRed, 14, 0));
		timerText.setPadding(pd, ViewFactory.dpToPx(this, 4), pd, ViewFactory.dpToPx(this, 4));
		timerText.setVisibility(View.GONE);
		LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(-2, -2);
		tlp.gravity = Gravity.CENTER_HORIZONTAL;
		overlay.addView(timerText, tlp);

		savedBar = ViewFactory.createTextView(this, "", 15, Color.WHITE, true);
		// The same translucent green ViewUpdater kind 2 puts back.
		savedBar.setBackground(ViewFactory.createRoundedBackground(this, 0xE61E8E3E, 20, 0));
		savedBar.setPadding(ViewFactory.dpToPx(this, 16), pd, ViewFactory.dpToPx(this, 16), pd);
		savedBar.setVisibility(View.GONE);
		LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(-1, -2);
		blp.topMargin = ViewFactory.dpToPx(this, 8);
		overlay.addView(savedBar, blp);

		// A zero-height view with weight 1 takes up the spare height, pushing the controls row to
		// the bottom.
		overlay.addView(new View(this), new LinearLayout.LayoutParams(-1, 0, 1));

		controls = new LinearLayout(this);
		controls.setOrientation(LinearLayout.HORIZONTAL);
		controls.setGravity(Gravity.CENTER_VERTICAL);
		listBtn = createControlButton(new ActionSupplier(this, 0));
		// listBtn and the side column each get weight 1 with zero width, so they split the width
		// left over beside the fixed 84 dp shutter.
		controls.addView(listBtn, new LinearLayout.LayoutParams(0, -2, 1));
		shutter = ViewFactory.createTextView(this, "", 16, Color.WHITE, true);
		shutter.setGravity(Gravity.CENTER);
		shutter.setOnClickListener(v -> onShutter());
		int size = ViewFactory.dpToPx(this, 84);
		LinearLayout.LayoutParams shp = new LinearLayout.LayoutParams(size, size);
		shp.leftMargin = pd;
		shp.rightMargin = pd;
		controls.addView(shutter, shp);
		LinearLayout side = new LinearLayout(this);
		side.setOrientation(LinearLayout.VERTICAL);
		modeBtn = createControlButton(new ActionSupplier(this, 2));
		side.addView(modeBtn, new LinearLayout.LayoutParams(-1, -2));
		micBtn = createControlButton(new ActionSupplier(this, 1));
		LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(-1, -2);
		mlp.topMargin = ViewFactory.dpToPx(this, 8);
		side.addView(micBtn, mlp);
		controls.addView(side, new LinearLayout.LayoutParams(0, -2, 1));
		overlay.addView(controls);

		ViewFactory.applyInsetPadding(overlay, true, true);
		root.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
		// The overlay takes the insets as padding; the views are laid out again once that is done.
		root.setOnApplyWindowInsetsListener((v, insets) -> {
			v.post(new ViewUpdater(this, 3));
			return insets;
		});
		setContentView(root);

		// Exactly one start path runs. The intro shows while the "intro" preference is false, and
		// what follows it is left to DialogClickListener kind 0.
		if (!getPrefs().getBoolean("intro", false)) {
			new AlertDialog.Builder(this)
				.setTitle("交通違規檢舉")
				.setMessage("拍下交通違規的照片或影片，App 會記下時間、地點和當時車速，整理成檢舉內容，再由你到警察局網頁送出。\n\n接下來請允許相機、麥克風、位置和通知權限。")
				.setCancelable(false)
				.setPositiveButton("好，開始", new DialogClickListener(this, 0))
				.show();
		} else if (LoopService.recording) {
			// The dashcam holds the camera; this screen only listens to it.
			bindLoopService();
		} else if (hasPermission(Manifest.permission.CAMERA)) {
			initCameraProvider();
		} else {
			requestPermissions();
		}
		// Called on every path, even before any permission is granted; onPermissionResult calls it
		// again after a request.
		LocationTracker.start(this);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Back from the settings, or the dashcam stopped while the screen was away.
		if (pendingCameraPermission && hasPermission(Manifest.permission.CAMERA)) initCameraProvider();
		// The count can change while the screen is away, from the editor or from a capture saved
		// in the meantime.
		updateListCount();
		updateUi();
	}

	@Override
	public final void onDestroy() {
		// The callback is cleared before unbinding, so the service no longer holds this activity
		// as its listener once it is destroyed.
		if (loopService != null) loopService.activityCallback = null;
		unbindLoopService();
		super.onDestroy();
	}

	public final TextView createControlButton(Function0<?> action) {
		TextView b = ViewFactory.createTextView(this, "", 14, Color.WHITE, true);
		b.setGravity(Gravity.CENTER);
		b.setBackground(ViewFactory.createRoundedBackground(this, 0xCC163D73, 10, 0));
		int p = ViewFactory.dpToPx(this, 8);
		b.setPadding(p, p, p, p);
		b.setOnClickListener(new ClickDispatcher(action, 0));
		return b;
	}

	// ---- 權限 ----
	public final boolean hasPermission(String permission) {
		return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * All five permissions are asked for in one request; onPermissionResult receives a map with an
	 * entry for each.
	 */
	public final void requestPermissions() {
		permissionLauncher.launch(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.POST_NOTIFICATIONS});
	}

	public final void onPermissionResult(Map<String, Boolean> result) {
		// A request for the microphone alone leaves the camera as it is.
		if (result.containsKey(Manifest.permission.CAMERA)) {
			// The live check is used rather than the map's value. A refusal is remembered, so
			// onResume can start the camera after a grant made in the settings.
			if (hasPermission(Manifest.permission.CAMERA)) initCameraProvider();
			else pendingCameraPermission = true;
		}
		LocationTracker.start(this);
		updateUi();
	}

	// ---- 相機 ----
	public final void initCameraProvider() {
		// Cleared here so that a later onResume does not start the provider a second time.
		pendingCameraPermission = false;
		ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
		// The listener runs on the main executor once the future completes; CameraX requires
		// binding on the main thread.
		future.addListener(() -> bindCamera(future), getMainExecutor());
	}

	public final void bindCamera(ListenableFuture<ProcessCameraProvider> future) {
		ProcessCameraProvider provider;
		try {
			provider = future.get();
		} catch (ExecutionException | InterruptedException e) {
			showSavedMessage("相機無法啟動", true);
			return;
		}
		Preview preview = new Preview.Builder().build();
		preview.setSurfaceProvider(previewView.getSurfaceProvider());
		imageCapture = new ImageCapture.Builder().build();
		videoCapture = VideoCapture.withOutput(new Recorder.Builder().build());
		// Time, place and speed are drawn on the preview, the photos and the videos.
		OverlayEffect overlay = new OverlayEffect(CameraEffect.PREVIEW | CameraEffect.VIDEO_CAPTURE | CameraEffect.IMAGE_CAPTURE,
			0, mainHandler, e -> Log.e("hui", "overlay", e));
		overlay.setOnDrawListener(new CallbackDispatcher(0));
		// Use cases from an earlier bind, for example after a permission retry, are dropped before
		// the new group is bound.
		provider.unbindAll();
		provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, new UseCaseGroup.Builder()
			.addUseCase(preview).addUseCase(imageCapture).addUseCase(videoCapture).addEffect(overlay).build());
		updateUi();
	}

	/**
	 * Builds the MediaStore row for a new capture: a name from MediaFiles.fileName, the MIME type,
	 * and a subfolder of the given standard folder. For example, DIRECTORY_PICTURES gives the path
	 * Pictures/示範交通違規檢舉.
	 */
	public final ContentValues albumEntry(long time, String ext, String mime, String folder) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, MediaFiles.fileName(time, ext));
		values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder + "/示範交通違規檢舉");
		return values;
	}

	/**
	 * While the dashcam runs, the shutter sends a "mark" intent to LoopService instead of
	 * capturing. Otherwise mode 1 takes a photo and mode 2 toggles a clip. Mode 3 starts the
	 * dashcam, after an explanation dialog while the "driveIntro" preference is false.
	 */
	public final void onShutter() {
		if (LoopService.recording) {
			startService(new Intent(this, LoopService.class).setAction("mark"));
		} else if (mode == 1) {
			takePhoto();
		} else if (mode == 2) {
			toggleVideo();
		} else if (!getPrefs().getBoolean("driveIntro", false)) {
			new AlertDialog.Builder(this)
				.setTitle("行車錄影")
				.setMessage("會一直循環錄下前方畫面，只留最近幾分鐘。看到違規按「存證」，按下前後各 30 秒會存進相簿並建立一筆檢舉。\n\n關掉螢幕也會繼續錄；停止請按「停止行車」或通知上的「停止」。")
				.setPositiveButton("開始錄影", new DialogClickListener(this, 1))
				.setNegativeButton("取消", null)
				.show();
		} else {
			startDriveRecording();
		}
	}

	public final void takePhoto() {
		// Everything the report needs is taken at the press, not when the file is written.
		long time = System.currentTimeMillis();
		Location location = LocationTracker.lastLocation;
		String address = LocationTracker.addressText;
		String county = LocationTracker.areaName;
		Integer speed = LocationTracker.getSpeedKmh();
		ImageCapture.OutputFileOptions options = new ImageCapture.OutputFileOptions.Builder(getContentResolver(),
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI, albumEntry(time, "jpg", "image/jpeg", Environment.DIRECTORY_PICTURES)).build();
		// Both outcomes post a ResultTask with the values read at the press; a failed capture
		// passes a null URI.
		imageCapture.takePicture(options, getMainExecutor(), new ImageCapture.OnImageSavedCallback() {
			@Override
			public void onImageSaved(ImageCapture.OutputFileResults results) {
				mainHandler.post(new ResultTask(results.getSavedUri(), MainActivity.this, time, location, address, county, speed));
			}

			@Override
			public void onError(ImageCaptureException e) {
				mainHandler.post(new ResultTask(null, MainActivity.this, time, location, address, county, speed));
			}
		});
		// The preview is dimmed to 20% at the press, and ViewUpdater kind 0 is posted to run 100
		// ms later.
		previewView.setAlpha(0.2f);
		mainHandler.postDelayed(new ViewUpdater(this, 0), 100);
	}

	public final void toggleVideo() {
		// A second press stops the running clip. The outcome is then reported as a finalize event
		// to the RecordingResultCallback given at start.
		if (activeRecording != null) {
			activeRecording.stop();
			return;
		}
		long time = System.currentTimeMillis();
		Location location = LocationTracker.lastLocation;
		String address = LocationTracker.addressText;
		String county = LocationTracker.areaName;
		Integer speed = LocationTracker.getSpeedKmh();
		MediaStoreOutputOptions options = new MediaStoreOutputOptions.Builder(getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
			.setContentValues(albumEntry(time, "mp4", "video/mp4", Environment.DIRECTORY_MOVIES)).build();
		PendingRecording pending = videoCapture.getOutput().prepareRecording(this, options);
		// Audio needs both the user's choice and the granted permission; without either, the clip
		// is recorded silent.
		if (micEnabled && hasPermission(Manifest.permission.RECORD_AUDIO)) pending = pending.withAudioEnabled();
		// Set before start, so the updateUi call below already shows 00:00.
		recordStart = SystemClock.elapsedRealtime();
		activeRecording = pending.start(getMainExecutor(), new RecordingResultCallback(this, time, location, address, county, speed));
		updateUi();
	}

	// ---- 行車錄影 ----
	public final void startDriveRecording() {
		// The service binds the camera itself, so this screen lets go of it first.
		try {
			// get() waits for the provider. A failure is ignored and the service is started
			// anyway.
			ProcessCameraProvider.getInstance(this).get().unbindAll();
		} catch (ExecutionException | InterruptedException ignored) {
		}
		// The service builds its own capture, so the current display rotation and the microphone
		// choice travel as the "rot" and "mic" extras.
		startForegroundService(new Intent(this, LoopService.class).setAction("start")
			.putExtra("rot", getWindowManager().getDefaultDisplay().getRotation())
			.putExtra("mic", micEnabled));
		// Binding lets this screen receive updateUi and showSavedMessage calls while the dashcam
		// runs.
		bindLoopService();
	}

	public final void bindLoopService() {
		// Without BIND_AUTO_CREATE the binding does not keep the service alive once it stops itself.
		bindService(new Intent(this, LoopService.class), connection, 0);
	}

	public final void unbindLoopService() {
		if (loopService == null) return;
		// The field is cleared before unbindService; onServiceDisconnected is not called for a
		// client's own unbind.
		loopService = null;
		unbindService(connection);
	}

	// ---- 畫面更新 ----
	@Override
	public final void updateUi() {
		boolean looping = LoopService.recording;
		boolean recording = activeRecording != null;
		boolean camera = hasPermission(Manifest.permission.CAMERA);
		String[] names = {"拍照", "錄影", "行車"};
		// Label priority: a running dashcam shows 存證, then a recording clip shows 停止, otherwise
		// the mode name. For example, mode 2 when idle shows names[1], 錄影.
		shutter.setText(looping ? "存證" : recording ? "停止" : names[mode - 1]);
		shutter.setBackground(ViewFactory.createRoundedBackground(this, looping || recording ? ViewFactory.colorRed : ViewFactory.colorOrange, 42, Color.WHITE));
		// INVISIBLE rather than GONE keeps the shutter's space, so the controls row does not shift
		// when the permission is missing.
		shutter.setVisibility(camera ? View.VISIBLE : View.INVISIBLE);
		msgBox.setVisibility(camera ? View.GONE : View.VISIBLE);
		// While the dashcam runs, the mode button asks to stop it.
		modeBtn.setText(looping ? "停止行車" : "模式：" + names[mode - 1]);
		modeBtn.setAlpha(recording ? 0.4f : 1f);
		micBtn.setText(micEnabled && hasPermission(Manifest.permission.RECORD_AUDIO) ? "收音：開" : "收音：關");
		// The microphone only matters for video, so photo mode hides the button.
		micBtn.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
		micBtn.setAlpha(recording || looping ? 0.4f : 1f);
		// Timer ticks are posted with timerText as their token. Removing by that token cancels
		// only a pending tick, so at most one tick chain runs however often updateUi is called.
		mainHandler.removeCallbacksAndMessages(timerText);
		if (recording) {
			// Whole seconds since the start. For example, 75 s gives 75 / 60 = 1 and 75 % 60 = 15,
			// shown as ● 01:15.
			long s = (SystemClock.elapsedRealtime() - recordStart) / 1000;
			timerText.setText(String.format(Locale.US, "● %02d:%02d", s / 60, s % 60));
			mainHandler.postDelayed(new ViewUpdater(this, 1), timerText, 1000);
		}
	}

	public final void updateListCount() {
		// The count covers reports of every status.
		listBtn.setText("檢舉清單（" + ReportStore.INSTANCE.loadReports(this).size() + "）");
	}

	// ---- 存檔結果 ----
	public final void saveVideoRecord(Uri uri, long time, Location location, String address, String county, Integer speed, String label) {
		// The Pair holds the report and whether it is new. A false second value means the file
		// joined an earlier report, as the message text says. uri must be non-null here.
		Pair result = ReportStore.INSTANCE.recordViolation(this, uri.toString(), time, location, address, county, speed);
		updateListCount();
		showSavedEntry((ReportRecord) result.getFirst(), (Boolean) result.getSecond(), label);
		updateUi();
	}

	public final void showSavedEntry(ReportRecord r, boolean isNew, String label) {
		// For example, a merge into a report that now holds 3 files shows the label followed by
		// 已存，併入前一筆檢舉（共 3 個檔案）.
		savedBar.setText(label + (isNew ? "已存，新增一筆檢舉" : "已存，併入前一筆檢舉（共 " + r.media.size() + " 個檔案）") + "\n點這裡填車牌、違規類型 ›");
		// Green marks a new report and blue a merged one.
		savedBar.setBackground(ViewFactory.createRoundedBackground(this, isNew ? 0xE61E8E3E : 0xE6163D73, 20, 0));
		// The report id is captured here, so a tap opens the editor on that report even after
		// later captures.
		savedBar.setOnClickListener(v -> startActivity(new Intent(this, ReportEditActivity.class).putExtra("id", r.reportId)));
		savedBar.setVisibility(View.VISIBLE);
		// Hide tasks use savedBar as their token, so a newer message cancels the older one's
		// pending hide. Only the newest message sets the timing.
		mainHandler.removeCallbacksAndMessages(savedBar);
		mainHandler.postDelayed(new ViewUpdater(this, 2), savedBar, 5000);
	}

	@Override
	public final void showSavedMessage(String msg, boolean isError) {
		savedBar.setText(msg);
		savedBar.setBackground(ViewFactory.createRoundedBackground(this, isError ? ViewFactory.colorRed : 0xE61E8E3E, 20, 0));
		// The click is cleared, so a plain message does not keep the editor link of an earlier
		// saved entry.
		savedBar.setOnClickListener(null);
		savedBar.setVisibility(View.VISIBLE);
		mainHandler.removeCallbacksAndMessages(savedBar);
		mainHandler.postDelayed(new ViewUpdater(this, 4), savedBar, 4000);
	}

	/**
	 * Always shows the message in error styling, with the red background.
	 */
	public final void showSavedBarMessage(String msg) {
		showSavedMessage(msg, true);
	}
}
