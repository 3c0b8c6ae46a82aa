/*
 * Runs a foreground service that records video as back-to-back segment files, keeps a rolling
 * window of recent segments, and saves the span around a marked moment. A "start" intent makes the
 * service foreground, starts location tracking, takes a wake lock and waits for the camera
 * provider. startSegment opens one file per segment. pruneSegments rolls on to the next segment,
 * launches an export once a mark is due, and deletes segments that fall outside the window.
 * Intents and notification buttons named "mark" and "stop" reach markSegment and stopRecording.
 * File work goes to a single-thread executor, and camera callbacks run on the main executor.
 */
package com.dalnovex.traffic

import androidx.camera.effects.OverlayEffect
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ServiceLifecycleDispatcher

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.graphics.drawable.Icon
import android.location.Location
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager

import binding.CameraBindTask

import app.location.CleanupTask
import app.location.LocationTracker
import app.location.NotificationHelper
import app.location.OverlayRenderer
import app.location.SaveVideoTask
import app.location.ServiceBinder
import app.location.ServiceListener
import app.location.TimedFile
import app.location.ViewFactory

import recording.RecordEventListener

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.Executors

class LoopService : Service(), LifecycleOwner {
    /**
     * The lifecycle comes from the dispatcher, which lets the service act as a LifecycleOwner. The
     * dispatcher only advances the lifecycle because onCreate, onStart, onBind and handleDestroy
     * each call its pre-super hook before the superclass method.
     */
    override val lifecycle: Lifecycle get() = lifecycleRegistry.lifecycle

    val lifecycleRegistry = ServiceLifecycleDispatcher(this)
    @JvmField
    var activityCallback: ServiceListener? = null
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * This is a single thread, so exports, segment deletions and queued CleanupTask jobs run one
     * at a time in the order they were submitted. onDestroy shuts it down.
     */
    val executor = Executors.newSingleThreadExecutor()
    val handlerThread = HandlerThread("hui-loop-overlay").also { it.start() }
    @JvmField
    val overlayHandler = Handler(handlerThread.looper)
    @JvmField
    val fileFactory = lazy { getExternalFilesDir("loop") ?: filesDir }
    @JvmField
    var videoCapture: VideoCapture<Recorder>? = null
    @JvmField
    var overlayEffect: OverlayEffect? = null
    @JvmField
    var activeRecording: Recording? = null
    @JvmField
    var currentSegment: TimedFile? = null
    /**
     * pruneSegments matches these entries against the mark window and the age cutoff. An endTime
     * of 0 marks a segment still being written, and such a segment is neither exported nor deleted
     * there.
     */
    @JvmField
    val segments = ArrayList<TimedFile>()
    var startTime = 0L
    /**
     * A value of 0 means no mark is pending. A nonzero value is the time of the press, and
     * markSegment refuses a new mark until it returns to 0.
     */
    @JvmField
    var markTime = 0L
    @JvmField
    var markCount = 0
    var micEnabled = true
    @JvmField
    var stopped = false
    @JvmField
    var marked = false
    /**
     * This is set when a SaveVideoTask is queued. While it stays true, pruneSegments starts no
     * second export and puts off stopService.
     */
    @JvmField
    var exporting = false
    var counter = 0
    var location: Location? = null
    var locationTag = ""
    var cityTag = ""
    var speedKmh: Int? = null
    var wakeLock: PowerManager.WakeLock? = null
    @JvmField
    var toneGenerator: ToneGenerator? = null

    /**
     * stopRecording removes both runnables from mainHandler. markSegment posts markTimeoutRunnable
     * 30 s after a press.
     */
    @JvmField
    val checkRunnable = CleanupTask(this, 1)
    val markTimeoutRunnable = CleanupTask(this, 2)
    @JvmField
    val fileNameFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)

    /**
     * Runs when a segment boundary is reached or recording stops. It first opens the next segment
     * unless stopped, then exports a due mark, then deletes expired segments, and finally tears
     * the service down once stopped with no export in flight.
     */
    fun pruneSegments() {
        if (!stopped) {
            startSegment()
        }
        // markSegment clears marked and stopRecording sets it. So a pending mark is exported here
        // only when marked is true and no export is already running.
        if (markTime != 0L && marked && !exporting) {
            // Worked example: with markTime 100_000 the window is 70_000 to 130_000. A segment
            // from 60_000 to 75_000 overlaps it and is kept, while an open segment with endTime 0
            // is skipped.
            val rangeStart = markTime - 30_000L
            val rangeEnd = markTime + 30_000L
            val keep = segments
                .filter { it.endTime != 0L && it.endTime > rangeStart && it.startTime < rangeEnd }
                .map { TimedFile(it.startTime, it.endTime, it.file) }
            // Press-time values from markSegment are used first. The tracker's current values fill
            // in only where the press captured nothing.
            val fix = location ?: LocationTracker.lastLocation
            val loc = locationTag.ifEmpty { LocationTracker.addressText }
            val city = cityTag.ifEmpty { LocationTracker.areaName }
            val speed = speedKmh
            // The flag is set before the task is queued, so another pruneSegments call made before
            // the export finishes cannot queue a second export.
            exporting = true
            executor.execute(SaveVideoTask(this, ArrayList(keep), rangeStart, rangeEnd, markTime, fix, loc, city, speed))
        }
        // Worked example: at now 1_000_000 the cutoff is 820_000, so a segment that ended at
        // 800_000 is dropped. While a mark at 825_000 is pending, that segment is kept, because it
        // does not end before 795_000.
        val cutoff = System.currentTimeMillis() - 180_000L
        val old = segments.filter { segment ->
            segment.endTime != 0L && segment.endTime < cutoff &&
                (markTime == 0L || segment.endTime < markTime - 30_000L)
        }
        if (old.isNotEmpty()) {
            segments.removeAll(old)
            // The list shrinks right away, but the files are deleted later on the executor, after
            // any export already queued there.
            executor.execute { old.forEach { it.file.delete() } }
        }
        if (stopped && !exporting) {
            // This tears the service down only after a stop. While an export is running, the
            // teardown waits for a later pruneSegments call.
            stopService()
        }
    }

    fun stopRecording() {
        if (stopped) {
            return
        }
        stopped = true
        // Pending timers are removed so they cannot fire after the stop.
        mainHandler.removeCallbacks(checkRunnable)
        mainHandler.removeCallbacks(markTimeoutRunnable)
        if (markTime != 0L) {
            // Flagging a pending mark lets the final pruneSegments export it instead of waiting
            // for the 30 s timer.
            marked = true
        }
        val capture = activeRecording
        // Only when no recording is active is pruneSegments run directly here, so the export and
        // teardown checks still happen.
        if (capture != null) {
            capture.close()
        } else {
            pruneSegments()
        }
        val callback = activityCallback
        callback?.updateUi()
    }

    fun stopWithError(message: String) {
        activityCallback?.showSavedMessage(message, true)
        stopRecording()
    }

    fun markSegment() {
        if (!recording || stopped) return
        // Only one mark can be pending at a time, so a second press while markTime is set only
        // shows a message.
        if (markTime != 0L) {
            activityCallback?.showSavedMessage("上一段還在存（按下後會再錄 30 秒），請稍候", false)
            return
        }
        markTime = System.currentTimeMillis()
        marked = false
        // Location, tags and speed are captured at the press, not at export time.
        location = LocationTracker.lastLocation
        locationTag = LocationTracker.addressText
        cityTag = LocationTracker.areaName
        speedKmh = LocationTracker.getSpeedKmh()
        // A failure to play the beep is ignored, so it cannot block the mark.
        try { toneGenerator?.startTone(25, 200) } catch (ignored: Exception) {}
        mainHandler.postDelayed(markTimeoutRunnable, 30_000L)
        if (recording) {
            // This uses the same id, 51, as startForeground, so the foreground notification is
            // replaced with the saving text chosen in buildNotification.
            getSystemService(NotificationManager::class.java)!!.notify(51, buildNotification())
        }
        activityCallback?.updateUi()
    }

    fun buildNotification(): Notification {
        val manager = getSystemService(NotificationManager::class.java)!!
        // The channel is created only when it is missing, so repeated calls reuse it.
        if (manager.getNotificationChannel("loop") == null) {
            val channel = NotificationChannel("loop", "行車錄影", NotificationManager.IMPORTANCE_LOW)
            channel.description = "行車循環錄影進行中"
            channel.setShowBadge(false)
            manager.createNotificationChannel(channel)
        }
        val contentIntent = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE
        )
        // The text is chosen from the mark state. For example, markTime 0 and markCount 2 give the
        // "已存證 2 段" text, while any pending mark takes priority over the count.
        val text = if (markTime != 0L) {
            "存證中…再錄 30 秒後存進相簿"
        } else if (markCount > 0) {
            "已存證 $markCount 段。按「存證」保存前後各 30 秒"
        } else {
            "按「存證」保存前後各 30 秒（關螢幕也會繼續錄）"
        }
        // Both action buttons send intents back to this service with the actions "mark" and
        // "stop". Their request codes, 1 and 2, keep the two PendingIntents separate, and
        // onStartCommand handles them.
        return NotificationHelper.applyForegroundBehavior(
            Notification.Builder(this, "loop")
                .setSmallIcon(2131099750)
                .setContentTitle("行車錄影中")
                .setContentText(text)
                .setOngoing(true)
                .setContentIntent(contentIntent)
                .setColor(ViewFactory.colorOrange)
        )
            .addAction(
                Notification.Action.Builder(
                    Icon.createWithResource(this, 2131099750), "存證",
                    PendingIntent.getService(
                        this, 1, Intent(this, LoopService::class.java).setAction("mark"),
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                ).build()
            )
            .addAction(
                Notification.Action.Builder(
                    Icon.createWithResource(this, 2131099750), "停止",
                    PendingIntent.getService(
                        this, 2, Intent(this, LoopService::class.java).setAction("stop"),
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                ).build()
            )
            .build()
    }

    fun handleIntent(intent: Intent): IBinder? {
        // This only forwards the bind to the dispatcher. onBind ignores the null result and
        // returns a ServiceBinder.
        lifecycleRegistry.onServicePreSuperOnBind()
        return null
    }

    fun handleDestroy() {
        lifecycleRegistry.onServicePreSuperOnDestroy()
        // The dispatcher hook must come before super.onDestroy, which is why onDestroy calls this
        // last.
        super.onDestroy()
    }

    fun stopService() {
        // The shared flag is cleared first. Camera unbind errors are ignored, and stopSelf then
        // leads to onDestroy.
        recording = false
        try {
            ProcessCameraProvider.getInstance(this).get().unbindAll()
        } catch (ignored: Exception) {}
        executor.execute(CleanupTask(this, 0))
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onCreate() {
        lifecycleRegistry.onServicePreSuperOnCreate()
        super.onCreate()
    }

    override fun onStart(intent: Intent?, startId: Int) {
        lifecycleRegistry.onServicePreSuperOnStart()
        super.onStart(intent, startId)
    }

    /**
     * Every branch returns START_NOT_STICKY, so the system does not restart the service after
     * killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        when (intent?.action) {
            "start" -> {
                // A repeated "start" while already recording is ignored.
                if (!recording) {
                    val rot = intent!!.getIntExtra("rot", 0)
                    // The microphone is used only when the extra allows it and RECORD_AUDIO is
                    // granted. That same flag picks the foreground service type.
                    micEnabled = intent.getBooleanExtra("mic", true) &&
                        checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                    val micType = if (micEnabled) {
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                    } else {
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA
                    }
                    // The location type is added only when location permission is held.
                    val fgType = if (LocationTracker.hasLocationPermission(this)) {
                        micType or ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
                    } else {
                        micType
                    }
                    try {
                        startForeground(51, buildNotification(), fgType)
                    } catch (e: Exception) {
                        android.util.Log.e("hui", "fg", e)
                        // If startForeground throws, the service stops before any recording state
                        // is set.
                        stopSelf()
                        return START_NOT_STICKY
                    }
                    // This is set only after the foreground promotion succeeds.
                    recording = true
                    startTime = System.currentTimeMillis()
                    // 大頭貼在開始錄影時才載入
                    if (OverlayRenderer.logoBitmap == null) {
                        OverlayRenderer.logoBitmap = android.graphics.BitmapFactory.decodeResource(resources, R.drawable.head)
                    }
                    LocationTracker.start(this)
                    wakeLock = (getSystemService(POWER_SERVICE) as PowerManager)
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "hui:loop")
                        .apply { acquire(12 * 60 * 60 * 1000L) }
                    try { toneGenerator = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 90) } catch (ignored: Exception) {}
                    executor.execute(CleanupTask(this, 3))
                    val future = ProcessCameraProvider.getInstance(this)
                    // CameraBindTask runs on the main thread once the provider future completes,
                    // and the rotation extra is passed to it.
                    future.addListener(CameraBindTask(future, this, rot), mainExecutor)
                    activityCallback?.updateUi()
                }
            }
            "stop" -> {
                if (recording) {
                    stopRecording()
                } else {
                    stopSelf()
                }
            }
            "mark" -> {
                if (recording) {
                    markSegment()
                } else {
                    stopSelf()
                }
            }
            else -> {
                // A null or unknown action stops the service only while it is idle, so an active
                // recording continues.
                if (!recording) {
                    stopSelf()
                }
            }
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder {
        handleIntent(intent)
        return ServiceBinder(this)
    }

    override fun onDestroy() {
        recording = false
        // Passing null clears every pending callback and message on the main handler, including
        // both timers.
        mainHandler.removeCallbacksAndMessages(null)
        try { wakeLock?.release() } catch (ignored: Exception) {}
        toneGenerator?.release()
        overlayEffect?.close()
        handlerThread.quitSafely()
        executor.shutdown()
        activityCallback?.let {
            // The listener must be a MainActivity here. The activity rebinds its camera only when
            // it is at least STARTED and holds the camera permission; otherwise it is flagged to
            // do so later.
            val activity = it as MainActivity
            activity.unbindLoopService()
            activity.updateUi()
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && activity.hasPermission(Manifest.permission.CAMERA)) {
                activity.initCameraProvider()
            } else {
                activity.pendingCameraPermission = true
            }
        }
        activityCallback = null
        handleDestroy()
    }

    fun startSegment() {
        val c = videoCapture
        // No segment starts before the camera binding supplies videoCapture, or after a stop.
        if (c == null || stopped) {
            return
        }
        val now = System.currentTimeMillis()
        val file = File(fileFactory.value, "seg_$now.mp4")
        // The end time of 0 marks the segment as open until it is finalized.
        val segment = TimedFile(now, 0, file)
        val recorderOutput = c.output
        val outputOptions = FileOutputOptions.Builder(file).build()
        val pendingRecording = recorderOutput.prepareRecording(this, outputOptions)
        // The permission is checked again for each segment, so a revoke during a session drops
        // audio from the next segment.
        if (micEnabled && checkSelfPermission(Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED) {
            pendingRecording.withAudioEnabled()
        }
        currentSegment = segment
        // If start throws, stopWithError ends the session, and activeRecording is set to null.
        activeRecording = try {
            pendingRecording.start(mainExecutor, RecordEventListener(this, 2, segment))
        } catch (e: Exception) {
            android.util.Log.e("hui", "seg start", e)
            stopWithError("錄影失敗：${e.message}")
            null
        }
    }

    companion object {
        @JvmField
        @Volatile
        var recording = false
    }
}
